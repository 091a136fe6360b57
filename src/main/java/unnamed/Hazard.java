/*
 * Provides collision obstacles that a Projectile is tested against. Kinds 1 to 3 are flat
 * rectangles lying in a z, y or x plane, kinds 4 and 6 are round bars along the x or z axis, and
 * kind 0 is a sphere test that only reports the distance to the hit. A face moves a ball to the
 * contact point and reverses the velocity component that crossed it, while other projectiles are
 * pushed back one step. A bar reflects the velocity about its surface normal without moving the
 * projectile. Vector2 carries x, y and z here, and times along a step are fractions with 8
 * fractional bits.
 */
package unnamed;

public final class Hazard
{
    private int kind;
    /**
     * Holds the minimum corner. Faces span from box to box plus width, height and depth along x, y
     * and z, and bars use it as a point on their axis.
     */
    private Vector2 box;
    private int width;
    private int height;
    private int depth;
    /**
     * Passed to Vector2.scale after a bounce.
     */
    private int power;
    private static final Vector2 hitPoint;
    private static final Vector2 hitStep;
    /**
     * These scratch vectors are static, so every Hazard shares them, and step must not run on two
     * threads at once.
     */
    private static final Vector2 direction;
    private static final Vector2 toBox;
    
    static {
        hitPoint = new Vector2();
        hitStep = new Vector2();
        direction = new Vector2();
        toBox = new Vector2();
    }
    
    public Hazard(final int kind, final int x, final int y, final int z, final int width, final int height, final int depth, final int power) {
        this.kind = kind;
        this.box = new Vector2(x, y, z);
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.power = power;
    }
    
    /**
     * Returns -1 for no hit; any other value is a hit and resets Match.idleFrames. Kind 0
     * returns findHitTime's distance and leaves the projectile untouched, while the others move it
     * and return 0.
     */
    public final int step(final Projectile projectile) {
        int result = -1;
        switch (this.kind) {
            case 0: {
                result = this.findHitTime(projectile.position, projectile.velocity, this.width);
                break;
            }
            case 1: {
                // Face lying in the plane z = box.z.
                if (projectile.velocity.z == 0) {
                    break;
                }
                final int start = projectile.position.z;
                final int end = start + projectile.velocity.z;
                // Continues only when the move from start to end touches or crosses the plane. If
                // both ends lie strictly on the same side, there is no contact.
                if (!(start < box.z && end < box.z || start > box.z && end > box.z)) {
                    // time is the fraction of this step, in 1/256 units, at which the projectile
                    // is 640 units short of the plane. Example: start 0, plane 6912 and v.z 7000
                    // give ((6912 - 640) << 8) / 7000 = 229, so x and y are taken 229/256 of the
                    // way along the step.
                    final int time = (box.z - start + ((box.z > start) ? -640 : 640) << 8) / projectile.velocity.z;
                    final int hitX = projectile.position.x + (projectile.velocity.x * time >> 8);
                    final int hitY = projectile.position.y + (projectile.velocity.y * time >> 8);
                    // Places the ball 896 below the plane when it was moving up, or 256 above it
                    // when moving down.
                    final int hitZ = box.z + ((projectile.velocity.z > 0) ? -896 : 256);
                    if (hitX >= box.x && hitX <= box.x + width && hitY >= box.y && hitY <= box.y + height) {
                        projectile.position.set(hitX, hitY, hitZ);
                        if (projectile.type == Projectile.BALL) {
                            projectile.velocity.z = -projectile.velocity.z;
                            projectile.velocity.scale(power);
                        }
                        else {
                            // A projectile that is not a ball does not bounce; it is set back
                            // along z by one velocity step from the contact point.
                            projectile.position.z -= projectile.velocity.z;
                        }
                        result = 0;
                    }
                }
                break;
            }
            case 2: {
                // Face lying in the plane y = box.y.
                if (projectile.velocity.y == 0) {
                    break;
                }
                final int start = projectile.position.y;
                final int end = start + projectile.velocity.y;
                if (!(start < box.y && end < box.y || start > box.y && end > box.y)) {
                    final int time = (box.y - start + ((box.y > start) ? -640 : 640) << 8) / projectile.velocity.y;
                    final int hitX = projectile.position.x + (projectile.velocity.x * time >> 8);
                    final int hitY = box.y + ((projectile.velocity.y > 0) ? -256 : 256);
                    int hitZ;
                    // Clamps a contact point below z 0 to 0 before the rectangle test.
                    if ((hitZ = projectile.position.z + (projectile.velocity.z * time >> 8)) < 0) {
                        hitZ = 0;
                    }
                    if (hitX >= box.x && hitX <= box.x + width && hitZ >= box.z && hitZ <= box.z + depth) {
                        projectile.position.set(hitX, hitY, hitZ);
                        if (projectile.type == Projectile.BALL) {
                            projectile.velocity.y = -projectile.velocity.y;
                            projectile.velocity.scale(power);
                        }
                        else {
                            projectile.position.y -= projectile.velocity.y;
                        }
                        result = 0;
                    }
                }
                break;
            }
            case 3: {
                // Face lying in the plane x = box.x.
                if (projectile.velocity.x == 0) {
                    break;
                }
                final int start = projectile.position.x;
                final int end = start + projectile.velocity.x;
                if (!(start < box.x && end < box.x || start > box.x && end > box.x)) {
                    final int time = (box.x - start + ((box.x > start) ? -640 : 640) << 8) / projectile.velocity.x;
                    // Mirrors kind 2 with the roles of x and y swapped, placing the projectile 256
                    // off the plane.
                    final int hitX = box.x + ((projectile.velocity.x > 0) ? -256 : 256);
                    final int hitY = projectile.position.y + (projectile.velocity.y * time >> 8);
                    int hitZ;
                    if ((hitZ = projectile.position.z + (projectile.velocity.z * time >> 8)) < 0) {
                        hitZ = 0;
                    }
                    if (hitY >= box.y && hitY <= box.y + height && hitZ >= box.z && hitZ <= box.z + depth) {
                        projectile.position.set(hitX, hitY, hitZ);
                        if (projectile.type == Projectile.BALL) {
                            projectile.velocity.x = -projectile.velocity.x;
                            projectile.velocity.scale(power);
                        }
                        else {
                            projectile.position.x -= projectile.velocity.x;
                        }
                        result = 0;
                    }
                }
                break;
            }
            case 4: {
                // Round bar along the x axis, radius given by height.
                Hazard.hitPoint.copyFrom(projectile.position);
                // Projects the test onto the y-z plane. The start point is moved to the bar's x
                // and the step loses its x part, so findHitTime checks a circle of radius height
                // around the axis.
                Hazard.hitPoint.x = box.x;
                Hazard.hitStep.copyFrom(projectile.velocity);
                Hazard.hitStep.x = 0;
                final int time;
                if ((time = this.findHitTime(Hazard.hitPoint, Hazard.hitStep, height)) == -1) {
                    break;
                }
                // Shortens the projected step to the hit distance and adds it to the position with
                // its real x restored, giving the contact point. Only then is x checked against
                // the bar's length.
                Hazard.hitStep.setLength(time);
                Hazard.hitPoint.x = projectile.position.x;
                Hazard.hitPoint.add(Hazard.hitStep);
                if (Hazard.hitPoint.x >= box.x && Hazard.hitPoint.x <= box.x + width) {
                    Hazard.hitPoint.subtract(box);
                    Hazard.hitPoint.x = 0;
                    // n is the contact point relative to the axis, with x dropped. factor is
                    // 2(v·n)/|n|² with 8 fraction bits, like power, so v - factor·n mirrors v
                    // about the bar's surface and reverses the part of v along n.
                    final int factor = (projectile.velocity.dot(Hazard.hitPoint) << 8) / Hazard.hitPoint.lengthSquared() << 1;
                    Hazard.hitPoint.scale(factor);
                    projectile.velocity.subtract(Hazard.hitPoint);
                    projectile.velocity.scale(power);
                    result = 0;
                }
                break;
            }
            case 6: {
                // Round bar along the z axis, radius given by width.
                Hazard.hitPoint.copyFrom(projectile.position);
                // Works like kind 4 but on the x-y plane, using width as the radius and box.z to
                // box.z + depth as the length of the bar.
                Hazard.hitPoint.z = box.z;
                Hazard.hitStep.copyFrom(projectile.velocity);
                Hazard.hitStep.z = 0;
                final int time;
                if ((time = this.findHitTime(Hazard.hitPoint, Hazard.hitStep, width)) == -1) {
                    result = -1;
                    break;
                }
                Hazard.hitStep.setLength(time);
                Hazard.hitPoint.z = projectile.position.z;
                Hazard.hitPoint.add(Hazard.hitStep);
                if (Hazard.hitPoint.z >= box.z && Hazard.hitPoint.z <= box.z + depth) {
                    Hazard.hitPoint.subtract(box);
                    Hazard.hitPoint.z = 0;
                    final int factor = (projectile.velocity.dot(Hazard.hitPoint) << 8) / Hazard.hitPoint.lengthSquared() << 1;
                    Hazard.hitPoint.scale(factor);
                    projectile.velocity.subtract(Hazard.hitPoint);
                    if (projectile.type == Projectile.BALL) {
                        projectile.velocity.scale(power);
                    }
                    else {
                        // A projectile that is not a ball is scaled by a fixed 76 instead of
                        // power.
                        projectile.velocity.scale(76);
                    }
                    result = 0;
                    break;
                }
                result = -1;
                break;
            }
            default:
                break;
        }
        if (result != -1) {
            Match.idleFrames = 0;
        }
        return result;
    }
    
    /**
     * Ray-circle test that returns the distance along the step's direction to where the path first
     * comes within radius + 640 of box, or -1 if it does not.
     */
    private int findHitTime(final Vector2 position, final Vector2 velocity, final int radius) {
        final int distance = this.box.distanceTo(position);
        final int reach = radius + 640;
        // Rejects early when even a full step cannot close the gap to the reach.
        if (velocity.length() < distance - reach) {
            return -1;
        }
        Hazard.direction.copyFrom(velocity);
        // Rescales the velocity direction to length 256, so projection measures toBox along the
        // path.
        Hazard.direction.setLength(256);
        Hazard.toBox.copyFrom(this.box);
        Hazard.toBox.subtract(position);
        final int projection;
        // A centre behind or beside the start (projection ≤ 0) is never hit.
        if ((projection = Hazard.direction.dot(Hazard.toBox)) <= 0) {
            return -1;
        }
        final int centerDistance = Hazard.toBox.length();
        // Computes the squared closest-approach distance by Pythagoras, with both squares shifted
        // down 8 bits. Example: a centre 3000 away with projection 2400 gives 35156 - 22500 =
        // 12656, which is above reachSquared 3906 for a reach of 1000, so there is no hit.
        final int missSquared = (centerDistance * centerDistance >> 8) - (projection * projection >> 8);
        final int reachSquared = reach * reach >> 8;
        if (missSquared >= reachSquared) {
            return -1;
        }
        final int remainder;
        if ((remainder = reachSquared - missSquared) < 0) {
            return -1;
        }
        // Backs off from the closest approach by half the chord. Shifting the root left by 4
        // undoes the >>8 applied to the squares, since 16·sqrt(a/256) = sqrt(a).
        final int hitTime = projection - (Vector2.sqrt(remainder) << 4);
        // A hit beyond this step's length is not reported.
        if (velocity.length() < hitTime) {
            return -1;
        }
        return hitTime;
    }
}
