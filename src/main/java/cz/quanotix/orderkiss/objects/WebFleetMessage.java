/*
 * Builds one outgoing message: an event type and an EndType set by the constructor, a SendType
 * that starts as STATUS, a start time that starts at -1, a dontCheck flag, and lists of named
 * Parameter values. Since there are no add methods, callers add entries straight to the public
 * parameters list and to vyhrady, a list of parameter groups. Each Parameter escapes its value
 * once when created and has no setters afterwards.
 */
package cz.quanotix.orderkiss.objects;

import java.util.ArrayList;

public class WebFleetMessage {

    private String EventType;
    private boolean dontCheck = false;
    /**
     * It stays -1 unless setCustomStartTime is called.
     */
    private long customStartTime = -1;
    private EndType endType;
    private SendType sendType = SendType.STATUS;

    public enum SendType {
        NORMAL, STATUS, COMMAND_STATUS
    }

    public enum EndType {
        BEZ_VYZNAMU, ZACATEK, KONEC, PRERUSENI, POKRACOVANI, ZRUSENI
    }

    public WebFleetMessage(String eventType, EndType endType) {
        EventType = eventType;
        this.endType = endType;
    }

    /**
     * Both lists are created with each instance, so they are never null at construction; because
     * they are public, callers may replace or change them directly.
     */
    public ArrayList<Parameter> parameters = new ArrayList<>();
    public ArrayList<ArrayList<Parameter>> vyhrady = new ArrayList<>();

    public static class Parameter {
        private String designation;
        private String value;

        public Parameter(String designation, String value) {
            // Only the value is rewritten, so a ';' typed by the driver cannot end the field early.
            // For example, "a;b\r" becomes "a^b¶". A null value stays null.
            this.designation = designation;
            this.value = (value == null) ? null : value.replace(";", "^").replace("\r", "¶");
        }

        public String getDesignation() {
            return designation;
        }

        public String getValue() {
            return value;
        }
    }

    public boolean isDontCheck() {
        return dontCheck;
    }

    public long getCustomStartTime() {
        return customStartTime;
    }

    public void setCustomStartTime(long customStartTime) {
        this.customStartTime = customStartTime;
    }

    public void setDontCheck(boolean dontCheck) {
        this.dontCheck = dontCheck;
    }

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public EndType getEndType() {
        return endType;
    }

    public void setEndType(EndType endType) {
        this.endType = endType;
    }

    public SendType getSendType() {
        return sendType;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }
}
