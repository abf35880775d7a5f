package spring;

/**
 * A value that follows its target a share of the remaining distance per step, as a damped spring
 * settles. isEmpty() is true while the value has not reached its target, so the caller keeps
 * stepping it; set() moves the value itself, setTargValue() gives it somewhere to go.
 */
public class SpringValue {
    private float value;
    private float target;
    private boolean moving;
    private float minSpeedFractor = 0.0f;
    private float maxSpeedFractor = 1.0f;

    public void setMinSpeedFractor(float fractor) {
        minSpeedFractor = fractor;
    }

    public void setMaxSpeedFractor(float fractor) {
        maxSpeedFractor = fractor;
    }

    public boolean isEmpty() {
        return moving;
    }

    public void set(float value) {
        this.value = value;
    }

    public void setTargValue(float target) {
        this.target = target;
        moving = value != target;
    }

    public float getTargValue() {
        return target;
    }

    public float getAnimatedValue() {
        return value;
    }

    /**
     * Stops the motion where the value is.
     */
    public void reset() {
        moving = false;
    }

    /**
     * Moves the value by dt * 4 of the remaining distance, kept between the min and max speed
     * fractors; within half a unit it lands on the target. Returns whether another step is needed.
     */
    public boolean step(float dt) {
        if (!moving) {
            return false;
        }
        float share = Math.max(minSpeedFractor, Math.min(maxSpeedFractor, dt * 4.0f));
        value += (target - value) * share;
        if (Math.abs(target - value) < 0.5f) {
            value = target;
            moving = false;
        }
        return moving;
    }
}
