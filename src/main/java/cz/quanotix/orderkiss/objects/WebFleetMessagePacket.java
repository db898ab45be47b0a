package cz.quanotix.orderkiss.objects;

/**
 * One part of a WebFleet message that is too long to go in one text. BridgeConn appends the
 * parameters to packetContent directly, so it starts empty, never null.
 */
public class WebFleetMessagePacket {
    private int packetNumber;
    public String packetContent = "";

    public WebFleetMessagePacket(int packetNumber) {
        this.packetNumber = packetNumber;
    }

    public int getPacketNumber() {
        return packetNumber;
    }

    public String getPacketContent() {
        return packetContent;
    }
}
