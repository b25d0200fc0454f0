/*
 * Holds one user action (type, numeric value, unit, timestamp, verified flag and optional extra
 * strings) and converts it to and from a flat string map. The shorter constructors all delegate to
 * the six-argument one and fill in defaults. The map constructor reads back the keys that asMap
 * writes, apart from "extra". asJSON is simply asMap serialised as a JSON object.
 */
package com.melratia.mobileconnect;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Action {
    String _type;
    double _value;
    String _measurement_unit;
    String _timestamp;
    boolean _verified;
    Map<String, String> _extra;

    public Action(String type) {
        // The defaults shared by the short constructors are value 1.0, unit "*", unverified, the
        // current time and no extra map.
        this(type, 1.0, "*", false, getNowTimestampString(), null);

    }

    public Action(String type, double value) {
        this(type, value, "*", false, getNowTimestampString(), null);

    }

    public Action(String type, double value, String measurement_unit) {
        this(type, value, measurement_unit, false, getNowTimestampString(), null);

    }

    public Action(String type, double value, String measurement_unit, boolean verified) {
        this(type, value, measurement_unit, verified, getNowTimestampString(), null);

    }

    public Action(String type, double value, String measurement_unit, boolean verified, String timestamp) {
        this(type, value, measurement_unit, verified, timestamp, null);
    }

    public Action(String type, double value, String measurement_unit, boolean verified, String timestamp, Map<String, String> extra) {
        this._type = type;
        this._value = value;
        this._measurement_unit = measurement_unit;
        this._timestamp = timestamp;
        this._verified = verified;
        this._extra = extra;
    }

    /**
     * A missing "type" throws IllegalArgumentException, and a non-numeric "value" makes
     * Double.parseDouble throw NumberFormatException. An absent value becomes 0, not the 1.0 the
     * other constructors use. "verified" is true only for the string "true", in any case.
     */
    public Action(Map<String, String> actionDetails) throws IllegalArgumentException {
        if (!actionDetails.containsKey("type"))
            throw new IllegalArgumentException("key 'type' not found");
        _type = actionDetails.get("type");
        _value = actionDetails.containsKey("value") ? Double.parseDouble(actionDetails.get("value")) : 0;
        _measurement_unit = actionDetails.containsKey("measurement_unit") ?
                actionDetails.get("measurement_unit") :
                "*";
        _timestamp = actionDetails.containsKey("timestamp") ?
                actionDetails.get("timestamp") :
                getNowTimestampString();
        _verified = actionDetails.containsKey("verified") ?
                Boolean.parseBoolean(actionDetails.get("verified")) :
                false;
    }

    /**
     * Builds a new formatter on each call; the pattern gives the date, 24-hour time and a numeric
     * zone offset such as +0100.
     */
    public static String getNowTimestampString() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        Date now = new Date();
        return sdfDate.format(now);
    }

    public String asJSON() {
        return new JSONObject(asMap()).toString();
    }

    /**
     * Every value is stored as a string, so value 1.0 becomes "1.0" and verified false becomes
     * "false". When extra is set, it is nested as a single JSON string under "extra".
     */
    public Map<String, String> asMap() {
        Map<String, String> actionDetails = new HashMap<String, String>();

        actionDetails.put("type", _type);
        actionDetails.put("value", String.valueOf(_value));
        actionDetails.put("measurement_unit", _measurement_unit);
        actionDetails.put("timestamp", String.valueOf(_timestamp));
        actionDetails.put("verified", String.valueOf(_verified));

        if (_extra != null)
            actionDetails.put("extra", new JSONObject(_extra).toString());

        return actionDetails;
    }
}
