/*
 * Typed getters and setters over the app's default SharedPreferences, covering the activity block,
 * the admonish start, the tacho mode, other-order flags and the transport state. The active
 * transport designation and the PAUSED_TRANSPORTS set are linked. Pausing moves the active
 * designation into the set and clears it, and setting an active designation removes the current
 * one from the set. Every setter writes with apply(), so a value is visible to later reads in the
 * same process before it reaches disk.
 */
package cz.quanotix.orderkiss.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PreferencesAsistent {
    private SharedPreferences sharedPreferences;

    public PreferencesAsistent(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    // Pause transport preferences
    public void addPausedTransport() {
        // Read before setActiveTransportation(null) clears the key, since afterwards the getter
        // would return the 'null' default.
        String designation = getActiveTransportation();
        ArrayList<String> pausedTransports = new ArrayList<>();
        boolean contains = false;
        Set<String> inset = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);
        if (inset != null) {
            for (String prop : inset) {
                if (prop.equalsIgnoreCase(designation)) {
                    contains = true;
                }
                pausedTransports.add(prop);
            }
        }
        // Matching is case-insensitive, so 'abc' is not added when 'ABC' is already stored.
        if (!contains) {
            pausedTransports.add(designation);
        }

        // This call's own removePausedTransport writes the set first; the putStringSet below then
        // overwrites that write with the list built above, so the designation stays in the set.
        setActiveTransportation(null);
        sharedPreferences.edit().putStringSet("PAUSED_TRANSPORTS", new HashSet<>(pausedTransports)).apply();

    }

    /**
     * Drops every entry equal to the active designation, ignoring case, and writes a new set even
     * when nothing changed.
     */
    public void removePausedTransport() {
        String designation = getActiveTransportation();
        ArrayList<String> pausedTransports = new ArrayList<>();
        Set<String> inset = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);
        if (inset != null) {
            for (String prop : inset) {
                if (!prop.equalsIgnoreCase(designation)) {
                    pausedTransports.add(prop);
                }
            }
        }

        sharedPreferences.edit().putStringSet("PAUSED_TRANSPORTS", new HashSet<>(pausedTransports)).apply();

    }

    public boolean isPausedTransport(String designation) {
        Set<String> inset = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);
        if (inset != null) {
            for (String prop : inset) {
                if (prop.equalsIgnoreCase(designation)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isAnyTransportPaused() {
        Set<String> inset = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);
        return (inset != null && inset.size() > 0);
    }


    public Long getAdmonishStart() {
        // Returns -1 when unset; callers treat -1 as 'use the current time'.
        return sharedPreferences.getLong("ADMONISH_START", -1);
    }


    // TOMTOM TACHO INTEGRATION
    public boolean isTachoActive() {
        // The default 'X' matches neither value, so an unset key counts as inactive.
        String tacho = sharedPreferences.getString("TACHO", "X");

        return (tacho.equalsIgnoreCase("VDO") || tacho.equalsIgnoreCase("STR"));

    }


    // BLOCK ACTIVITY PARAMTERS
    public boolean isBlocked() {
        return sharedPreferences.getBoolean("blocked",false);
    }

    public void setBlocked(boolean blockState) {

        sharedPreferences.edit().putBoolean("blocked",blockState).apply();

    }

    public String getBlockedActivity() {
        // Returns 'CHYBA' when unset. Setting null through setBlockedActivity removes the key, so
        // after unblocking the read returns 'CHYBA' rather than null.
        return sharedPreferences.getString("blocked_activity","CHYBA");
    }

    public void setBlockedActivity(String designation) {
        sharedPreferences.edit().putString("blocked_activity",designation).apply();
    }

    public String getBlockedDesignation() {
        return sharedPreferences.getString("blocked_activity_designation", "CHYBA");
    }

    public void setBlockedDesignation(String designation) {
        sharedPreferences.edit().putString("blocked_activity_designation", designation).apply();
    }

    public long getBlockedTime() {
        return sharedPreferences.getLong("blocked_time", -1);
    }

    public void setBlockedTime(long timestamp) {
        sharedPreferences.edit().putLong("blocked_time", timestamp).apply();
    }


    /**
     * Formats without a year; an unset block time of -1 is still formatted, as an instant just
     * before the epoch.
     */
    public String getBlockedTimeString() {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(getBlockedTime());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");

        return dateFormat.format(date.getTime());
    }

    // Other ORDER
    public boolean isOtherOrder() {
        return sharedPreferences.getBoolean("other_order",false);
    }

    public void setOtherOrder(boolean val) {
        sharedPreferences.edit().putBoolean("other_order",val).apply();
    }


    // Other ORDER NUMBER
    public void setOtherOrderNumber(String val) {
        sharedPreferences.edit().putString("other_order_number",val).apply();
    }

    public String getOtherOrderNumber() {
        // The default is the string 'null', not a null reference.
        return sharedPreferences.getString("other_order_number","null");
    }

    // Other order type 0 -> servis, 1 -> rychly
    public int getOtherOrderType() {
        return sharedPreferences.getInt("other_order_type", 0);
    }

    public void setOtherOrderType(int type) {
        sharedPreferences.edit().putInt("other_order_type", type).apply();
    }

    // ACTIVE Transportation designation
    public void setActiveTransportation(String designation) {
        sharedPreferences.edit().putString("active_transportation", designation).apply();

        // remove from pause
        removePausedTransport();
    }

    public String getActiveTransportation() {
        return sharedPreferences.getString("active_transportation", "null");
    }

    /**
     * True only when the key exists. Setting null removes the key, so this turns false while
     * getActiveTransportation returns the string 'null'.
     */
    public Boolean isActiveTransportation() {
        // return true if it is not null
        return (sharedPreferences.getString("active_transportation", null) != null);
    }

    public boolean isActiveOtherTransportation() {
        // Requires type 1; with the type unset, the default 0 makes this false.
        return (sharedPreferences.getBoolean("other_order", false) && sharedPreferences.getInt("other_order_type", 0) == 1);
    }

    public boolean isActiveServisDrive() {
        // Uses default 1 for the type, so an unset type never counts as a servis drive, even
        // though getOtherOrderType reports 0 for the same unset key.
        return (sharedPreferences.getBoolean("other_order", false) && sharedPreferences.getInt("other_order_type", 1) == 0);
    }

    /*
        Method for obtain time stamp in dd.MM@HH:mm format if ADMONISH START is set. If not, current time is took.
     */
    public String getTimeStamp() {
        Long admonishTime = sharedPreferences.getLong("ADMONISH_START", -1);
        Date date = Calendar.getInstance().getTime();
        if (admonishTime != -1) {
            date = new Date(admonishTime);
        }

        // Two separate formatters are joined by '@', and neither includes a year.
        return new SimpleDateFormat("dd.MM").format(date.getTime()) + "@" + new SimpleDateFormat("HH:mm").format(date.getTime());
    }

    public String getUsecase() {
        // Returns 'D' when no use case is stored.
        return sharedPreferences.getString("USECASE", "D");
    }
}
