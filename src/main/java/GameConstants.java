/**
 * Adds nothing; implementing it brings in every constant of common.Constants.
 */
public interface GameConstants extends common.Constants {
}
