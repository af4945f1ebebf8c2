/*
 * A soft-key panel that keeps the TradeScreen it was built with in scene for subclasses.
 */
package app.game;

public abstract class BaseEntity extends SoftKeyPanel implements SoftKeyHolder {

    protected TradeScreen scene;

    public BaseEntity(TradeScreen scene, int screenHeight, int screenWidth, String left, String right) {
        super(screenHeight, screenWidth, left, right);
        this.scene = scene;
    }

}
