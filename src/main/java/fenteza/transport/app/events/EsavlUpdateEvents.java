/*
 * Mutable event object that reports the outcome of an update check. Its boolean flags all start
 * false, and callers set the ones that apply before passing the event on. setCompleted and
 * setIsCompleted both write the same isCompleted flag. toString prints all six fields.
 */
package fenteza.transport.app.events;

public class EsavlUpdateEvents {
    private boolean isCompleted;
    private boolean notNeedUpdate;
    private boolean updatedAndCompleted;
    private boolean isFailed;
    private boolean needsUpdate;
    /**
     * No setter writes this field, so toString always shows it as false.
     */
    private boolean completed;

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    /**
     * Same effect as setIsCompleted below.
     */
    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }
    public boolean isUpdatedAndCompleted() {
        return updatedAndCompleted;
    }

    public void setUpdatedAndCompleted(boolean updatedAndCompleted) {
        this.updatedAndCompleted = updatedAndCompleted;
    }

    public boolean isNotNeedUpdate() {
        return notNeedUpdate;
    }

    public void setNotNeedUpdate(boolean notNeedUpdate) {
        this.notNeedUpdate = notNeedUpdate;
    }
    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    @Override
    public String toString() {
        return "EsavlUpdateEvents{" +
                "isCompleted=" + isCompleted +
                ", notNeedUpdate=" + notNeedUpdate +
                ", updatedAndCompleted=" + updatedAndCompleted +
                ", isFailed=" + isFailed +
                ", needsUpdate=" + needsUpdate +
                ", completed=" + completed +
                '}';
    }
}
