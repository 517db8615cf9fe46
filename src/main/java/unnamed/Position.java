package unnamed;

/**
 * Where a parser stands in its input, for PositionedException.
 */
public interface Position {
    String getPosition();
}
