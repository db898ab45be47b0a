/*
 * Plain snapshot holder for two drivers: each has an Activity state, a duration kept as text and a
 * card string, and all of them share one timestamp. Nothing is validated, and fields are filled
 * only through setters.
 */
package cz.quanotix.orderkiss.objects;

public class EDCData {
    /**
     * It defaults to 0, and the object fields stay null until their setters run.
     */
    private long timeStamp;
    private Activity driver1;
    private Activity driver2;
    private String durationDriver1;
    private String durationDriver2;

    private String card1;
    private String card2;

    public String getCard1() {
        return card1;
    }

    public void setCard1(String card1) {
        this.card1 = card1;
    }

    public String getCard2() {
        return card2;
    }

    public void setCard2(String card2) {
        this.card2 = card2;
    }

    /**
     * This nested enum shadows android.app.Activity inside this class, so code that also uses the
     * Android type must write EDCData.Activity.
     */
    public enum Activity {Rest, Available, Work, Drive, Unlogged}

    public Activity getDriver1() {
        return driver1;
    }

    public EDCData.Activity getDriver2() {
        return driver2;
    }

    public void setDriver2(EDCData.Activity driver2) {
        this.driver2 = driver2;
    }

    public void setDriver1(EDCData.Activity driver1) {
        this.driver1 = driver1;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDurationDriver1() {
        return durationDriver1;
    }

    public void setDurationDriver1(String durationDriver1) {
        this.durationDriver1 = durationDriver1;
    }

    public String getDurationDriver2() {
        return durationDriver2;
    }

    public void setDurationDriver2(String durationDriver2) {
        this.durationDriver2 = durationDriver2;
    }
}
