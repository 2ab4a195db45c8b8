/**
 * A screen position or size (CLDC has no java.awt.Point).
 */
public final class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
