package unnamed;

/**
 * A point or a step on the pitch in 1/256 px (8 fractional bits), z upward.
 */
public final class Vector2
{
    public int x;
    public int y;
    public int z;

    public Vector2() {
    }

    public Vector2(final int x, final int y, final int z) {
        this.set(x, y, z);
    }

    public final void set(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copyFrom(final Vector2 v) {
        this.set(v.x, v.y, v.z);
    }

    public final void add(final Vector2 v) {
        this.set(this.x + v.x, this.y + v.y, this.z + v.z);
    }

    public final void subtract(final Vector2 v) {
        this.set(this.x - v.x, this.y - v.y, this.z - v.z);
    }

    /**
     * Multiplies by factor/256: 128 halves, 512 doubles.
     */
    public final void scale(final int factor) {
        this.set((int)((long)this.x * factor >> 8), (int)((long)this.y * factor >> 8), (int)((long)this.z * factor >> 8));
    }

    /**
     * The dot product shifted down by 8, so with one vector 256 long it is the other's length
     * along it.
     */
    public final int dot(final Vector2 v) {
        return (int)((long)this.x * v.x + (long)this.y * v.y + (long)this.z * v.z >> 8);
    }

    /**
     * The squared length shifted down by 8.
     */
    public final int lengthSquared() {
        return this.dot(this);
    }

    public final int length() {
        return sqrt((long)this.x * this.x + (long)this.y * this.y + (long)this.z * this.z);
    }

    public final int distanceTo(final Vector2 v) {
        final long dx = v.x - this.x;
        final long dy = v.y - this.y;
        final long dz = v.z - this.z;
        return sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Keeps the direction; a zero vector stays zero.
     */
    public final void setLength(final int length) {
        final int current = this.length();
        if (current != 0) {
            this.set((int)((long)this.x * length / current), (int)((long)this.y * length / current), (int)((long)this.z * length / current));
        }
    }

    /**
     * The integer square root, rounded down.
     */
    public static int sqrt(final long value) {
        long root = 0;
        long bit = 1L << 62;
        long rest = value;
        while (bit > rest) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (rest >= root + bit) {
                rest -= root + bit;
                root = (root >> 1) + bit;
            }
            else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int)root;
    }
}
