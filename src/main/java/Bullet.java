/**
 * Plain holder for one bullet of a BulletPattern, or one rain or snow particle.
 */
public final class Bullet {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int life;
    public int size;
    public int diameter;
    public boolean active;
}
