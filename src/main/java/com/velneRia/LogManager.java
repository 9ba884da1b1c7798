/*
 * Keeps a process-wide list of flight records, persists it as one JSON array string in
 * SharedPreferences, and derives totals and peaks across it. init must run first: until it sets
 * prefs, load and save return -1 and do nothing. A FlightRecord gathers live samples through
 * update, addOrUpdate then merges it into the list by start time and saves, and both load and save
 * recount distinct names and localities and sum durations and distances. load, save, addOrUpdate
 * and toString all lock on the records list.
 */
package com.velneRia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.GeoMath;
import unnamed.GeoMath.LatLng2;
import unnamed.UiUtils;

public class LogManager
{
    public static final String   TAG   = "FlyLog";
    /**
     * Names both the preferences file and the single key inside it that holds the JSON array.
     */
    public static final String   PREFS_NAME = "FlyLog";
    public static final LogManager INSTANCE = new LogManager();
    public Context  context = null;
    /**
     * Null until init; load and save check it before touching storage.
     */
    public SharedPreferences prefs = null;
    public final List<FlightRecord> records = new ArrayList<>();
    /**
     * Counts distinct non-empty localities and names across the records, or 1 when records exist
     * but none has one; only load and save recompute them.
     */
    public int    localityCount = 0;
    public int    nameCount     = 0;
    public long   totalDuration = 0;
    /**
     * These maxima only ever rise: updatePeaks raises them and nothing here lowers them, not even
     * load.
     */
    public double maxHeight     = 0.0;
    public double maxDistance   = 0.0;
    public double totalDistance = 0.0;
    public double maxSpeed      = 0.0;


    /**
     * One flight: start, end and duration in milliseconds, peak height, distance and speed, phone
     * and drone positions, plus active and lastLogMs, which only steer update and are neither
     * copied nor serialised.
     */
    public static class FlightRecord
    {
        public static final String KEY_NAME         = "Name";
        public static final String KEY_LOCALITY     = "Locality";
        public static final String KEY_HIGH         = "High";
        public static final String KEY_DISTANCE     = "Distance";
        public static final String KEY_SPEED        = "Speed";
        public static final String KEY_DRONE        = "Drone";
        public static final String KEY_PHONE        = "Phone";
        /**
         * Short keys for the stored times; renaming any key makes previously saved records read
         * back with 0 in that field, since readJson falls back on absent keys.
         */
        public static final String KEY_START_TIME   = "StTMs";
        public static final String KEY_END_TIME     = "EnTMs";
        public static final String KEY_DURATION     = "DurMs";
        public static final String KEY_LAT          = "Lat";
        public static final String KEY_LON          = "Lon";
        public String  name      = null;
        public String  locality  = null;
        public long    startTimeMs   = 0;
        public long    endTimeMs     = 0;
        public long    durationMs = 0;
        public double  high      = 0.0;
        public double  distance  = 0.0;
        public double  speed     = 0.0;

        /**
         * Final, so copyFrom and the setters change these objects in place, and getPhonePos and
         * getDronePos hand out these same objects.
         */
        public final LatLng2   phonePos = new LatLng2();
        public final LatLng2   dronePos = new LatLng2();
        public boolean active = false;
        public long    lastLogMs = 0;


        /**
         * Parse failures are not reported here; fromJson's return code is dropped and the fields
         * keep whatever was read.
         */
        public FlightRecord(String json)
        {
            fromJson(json);
        }

        public FlightRecord()
        {

        }

        public FlightRecord(long startTime)
        {
            startTimeMs = startTime;
        }


        public FlightRecord(FlightRecord r)
        {
            copyFrom(r);
        }


        public static String localityOf(FlightRecord rec)
        {
            return rec.locality;
        }


        public static String nameOf(FlightRecord rec)
        {
            return rec.name;
        }


        public static long   durationOf(FlightRecord rec)
        {
            return rec.durationMs;
        }


        public static long   startTimeOf(FlightRecord rec)
        {
            return rec.startTimeMs;
        }

        /**
         * Copies everything except active and lastLogMs; positions go through copy on this
         * record's own final LatLng2 objects rather than sharing r's.
         */
        public void copyFrom(FlightRecord r)
        {
            this.startTimeMs = r.startTimeMs;
            this.endTimeMs   = r.endTimeMs;
            this.durationMs  = r.durationMs;
            this.high        = r.high;
            this.distance    = r.distance;
            this.speed       = r.speed;
            this.locality       = r.locality;
            this.name       = r.name;
            this.phonePos.copy(r.phonePos);
            this.dronePos.copy(r.dronePos);
        }
        /**
         * Overwrites the peaks outright; unlike update it does not compare with the stored values.
         */
        public void setPeaks(final LatLng2 dronePos, final double high, final double distance, final double speed)
        {
            this.high         = high;
            this.distance     = distance;
            this.speed        = speed;
            this.dronePos.copy(dronePos);
        }

        public long getStartTimeMs()
        {
            return startTimeMs;
        }


        public void setStartTime(long tm)
        {
            startTimeMs = tm;
        }


        public LatLng2 getPhonePos()
        {
            return phonePos;
        }


        public void setPhonePos(final LatLng2 pos, final String locality)
        {
            // The first non-empty locality sticks; later calls only move the phone position.
            if(TextUtils.isEmpty(this.locality))
               this.locality = locality;
            this.phonePos.copy(pos);
        }

        /**
         * Same locality rule as setPhonePos, taking raw coordinates.
         */
        public void setPhoneCoords(double latitude, double longitude, final String locality)
        {
            if(TextUtils.isEmpty(this.locality))
                this.locality = locality;

            phonePos.set(latitude, longitude);
        }


        public LatLng2 getDronePos()
        {
            return dronePos;
        }


        public boolean isInvalid()
        {
            // Records failing this are never stored or matched by the manager; a freshly reset
            // record fails on startTimeMs == 0 alone.
            return high <= 0.0 || distance <= 0 || dronePos.isZero() || startTimeMs == 0;
        }

        /**
         * Name and locality survive a reset.
         */
        public void reset()
        {
            active = false;
            lastLogMs = 0;
            startTimeMs = 0;
            endTimeMs = 0;
            durationMs = 0;
            high = 0;
            distance = 0.0;
            speed = 0.0;
            dronePos.set(0.0, 0.0);
            phonePos.set(0.0, 0.0);
        }


        /**
         * Returns null instead of throwing when building the JSON fails; save then leaves that
         * record out of storage.
         */
        public String toJson()
        {
            try {
                JSONObject objPhone = new JSONObject();
                objPhone.put(KEY_LAT, phonePos.lat);
                objPhone.put(KEY_LON, phonePos.lng);

                JSONObject objDrone = new JSONObject();
                objDrone.put(KEY_LAT, dronePos.lat);
                objDrone.put(KEY_LON, dronePos.lng);

                JSONObject obj = new JSONObject();
                obj.put(KEY_NAME, name);
                obj.put(KEY_LOCALITY, locality);
                obj.put(KEY_START_TIME, startTimeMs);
                obj.put(KEY_END_TIME, endTimeMs);
                obj.put(KEY_DURATION, durationMs);
                obj.put(KEY_PHONE, objPhone);
                obj.put(KEY_DRONE, objDrone);
                obj.put(KEY_HIGH, high);
                obj.put(KEY_DISTANCE, distance);
                obj.put(KEY_SPEED, speed);

                return obj.toString();
            } catch (Exception ex) {
                return null;
            }
        }


        /**
         * Returns -1 for null or empty text, -2 when the text is not a JSON object or a field has
         * the wrong type, and 0 on success.
         */
        public int fromJson(String json)
        {
            if (TextUtils.isEmpty(json))
                return -1;

            try
            {
                return readJson(new JSONObject(json));
            } catch (Exception ex) {
                return -2;
            }
        }


        public int readJson(JSONObject obj)
        {
            if (obj == null)
                return -1;

            try
            {
                // Each absent key falls back to null or 0, so a partial object still reads; a
                // value of the wrong type throws and leaves the fields assigned before it already
                // changed.
                this.name = obj.has(KEY_NAME) ? obj.getString(KEY_NAME) : null;
                this.locality = obj.has(KEY_LOCALITY) ? obj.getString(KEY_LOCALITY) : null;
                this.startTimeMs = obj.has(KEY_START_TIME) ? obj.getLong(KEY_START_TIME) : 0;
                this.endTimeMs = obj.has(KEY_END_TIME) ? obj.getLong(KEY_END_TIME) : 0;
                this.durationMs = obj.has(KEY_DURATION) ? obj.getLong(KEY_DURATION) : 0;
                this.high = obj.has(KEY_HIGH) ? obj.getDouble(KEY_HIGH) : 0.0;
                this.distance = obj.has(KEY_DISTANCE) ? obj.getDouble(KEY_DISTANCE) : 0.0;
                this.speed = obj.has(KEY_SPEED) ? obj.getDouble(KEY_SPEED) : 0.0;
                final JSONObject objPhone = obj.has(KEY_PHONE) ? obj.getJSONObject(KEY_PHONE) : null;
                final JSONObject objDrone = obj.has(KEY_DRONE) ? obj.getJSONObject(KEY_DRONE) : null;
                double lat1 = objPhone!=null && objPhone.has(KEY_LAT) ? objPhone.getDouble(KEY_LAT) : 0.0;
                double lon1 = objPhone!=null && objPhone.has(KEY_LON) ? objPhone.getDouble(KEY_LON) : 0.0;
                double lat2 = objDrone!=null && objDrone.has(KEY_LAT) ? objDrone.getDouble(KEY_LAT) : 0.0;
                double lon2 = objDrone!=null && objDrone.has(KEY_LON) ? objDrone.getDouble(KEY_LON) : 0.0;

                // Positions are set only after all four coordinates parse, so a bad coordinate
                // leaves both positions as they were.
                phonePos.set(lat1, lon1);
                dronePos.set(lat2, lon2);
            }
            catch (Exception ex)
            {
                return -2;
            }

            return 0;
        }


        public String toString()
        {
            // Locale.ENGLISH keeps the decimal point a dot whatever the device locale.
            return String.format(Locale.ENGLISH, "日期时间:%s  时长(ms):%-8d 高度:%-5.2f  距离:%-5.2f  速度:%-4.2f  经纬度{手机:%s  飞机:%s}  %s %s",
                                 UiUtils.formatTime(null, startTimeMs),
                                 durationMs, high, distance, speed,
                                 phonePos.toString(), dronePos.toString(), name, locality);
        }


        /**
         * Called by update with values already maxed against the stored ones.
         */
        public void updatePeak(double latitude, double longitude, double high, double distance, double speed)
        {
            this.high  = high;
            this.distance = distance;
            this.speed = speed;
            dronePos.set(latitude, longitude);
        }


        public boolean update(Context context, double latitude, double longitude, double high, double distance, double speed)
        {
            // Duration grows only by gaps under 2 seconds between samples of an active record:
            // with endTimeMs 10000, a sample at 10500 adds 500, while a sample at 13000 adds
            // nothing but still moves endTimeMs, so the pause is not counted.
            long currentTimeMs = System.currentTimeMillis();
            if(active && endTimeMs!=0 && currentTimeMs-endTimeMs < 2000)
                   durationMs += currentTimeMs - endTimeMs;

            this.endTimeMs = currentTimeMs;

            // The name is filled once, from the app name, the first time a context is given.
            if (name == null && context != null)
                   name = UiUtils.getAppName(context);

            // Limits periodic updates to about one per second of counted flight time: with
            // durationMs 2500 and lastLogMs 1200 the gap is 1300, so log is true and lastLogMs
            // becomes 2500.
            boolean log         = active && (durationMs - lastLogMs) > 1000;
            if(log) lastLogMs  = durationMs;

            double  ds           = GeoMath.distance(this.dronePos, new LatLng2(latitude, longitude));

            boolean needInit = false;
            // Java groups this as high > 0 && ((stored high > 0 && stored distance > 0 && ds >
            // 1.0) || any new value above its stored one); a sample with no positive height never
            // triggers, and the first one with positive height does, because the stored peaks
            // start at 0.
            if (high > 0 && (this.high>0 && (this.distance>0 &&  ds > 1.0) || (high > this.high || distance > this.distance || speed > this.speed)))
            {
                needInit = true;
            }

            if (needInit || log)
            {
                // active turns true only here, so duration and periodic logging begin with the
                // first sample that passes needInit.
                active = true;
                AppLog.info(TAG, "日志[%d] %-15s Ds:%-4.2f  Mh:%5.2f/%-5.2f  Mds:%5.2f/%-5.2f Msp:%4.2f/%-4.2f  DurMs:%-5d",
                                 log?1:0, name!=null?name:"null",  ds, high, this.high, distance, this.distance, speed, this.speed, durationMs);

                // Peaks keep the larger of stored and new values, but the drone position always
                // becomes this sample's, even when no peak rose.
                updatePeak(latitude, longitude, Math.max(high,this.high), Math.max(distance,this.distance), Math.max(this.speed,speed));
            }
            else
            {
                AppLog.d(TAG, "日志[%d] %-15s Ds:%-4.2f  Mh:%5.2f/%-5.2f  Mds:%5.2f/%-5.2f Msp:%4.2f/%-4.2f  DurMs:%-5d",
                                  log?1:0, name!=null?name:"null",  ds, high, this.high, distance, this.distance, speed, this.speed, durationMs);
            }

            // True exactly when peaks and drone position were just updated.
            return needInit || log;
        }
    }


    public static LogManager getInstance()
    {
        return INSTANCE;
    }


    /**
     * Matches only by start time, so two records with the same startTimeMs count as one; a null or
     * invalid argument always yields null. It takes no lock itself; addOrUpdate calls it while
     * holding the records lock.
     */
    public FlightRecord findRecord(final FlightRecord record)
    {
        if (record == null || record.isInvalid())
            return (null);

       for(FlightRecord r : records)
       {
           if(FlightRecord.startTimeOf(r)==FlightRecord.startTimeOf(record))
               return r;
       }

        return (null);
    }


    public List<FlightRecord> getRecords()
    {
        // Returns the live list itself, the same object load, save and addOrUpdate lock on.
        return records;
    }


    public int    getLocalityCount()
    {
        return localityCount;
    }


    public int    getNameCount()
    {
        return nameCount;
    }


    public double getTotalDistance()
    {
        return totalDistance;
    }


    public double getMaxHeight()
    {
        return  maxHeight;
    }


    public double getMaxDistance()
    {
        return maxDistance;
    }


    public double getMaxSpeed()
    {
        return maxSpeed;
    }


    public long getTotalDuration()
    {
        return totalDuration;
    }

    public int size()
    {
        return records.size();
    }

    public void init(Context context)
    {
        if(context==null)
            return ;

        // Loads right away, so the list reflects storage as soon as init returns; a null context
        // leaves prefs unset.
        this.context  = context.getApplicationContext();
        this.prefs    = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        load();
    }


    public final int load()
    {
        if(prefs == null)
            return -1;

        try
        {
            // A missing key reads as an empty array, which clears the list and sets both counts
            // and both totals to 0.
            JSONArray  log = new JSONArray(prefs.getString(PREFS_NAME, "[]"));
            synchronized (records)
            {
                long       duration = 0;
                double     distance = 0.0;

                // Clearing first means a parse error midway leaves only the records read so far,
                // with counts and totals from before.
                records.clear();

                final List<String> localities = new ArrayList<>();
                final List<String> names = new ArrayList<>();

                boolean haveRecord = false;
                for (int i = 0; i < log.length(); i++)
                {
                    JSONObject obj    = log.getJSONObject(i);
                    FlightRecord rec  = new FlightRecord();

                    // Objects that fail readJson are skipped; nothing here checks isInvalid or
                    // duplicate start times.
                    if(rec.readJson(obj)==0)
                    {
                        // Folds each record into the maxima, which are not reset before the loop.
                        updatePeaks(rec);
                        haveRecord = true;

                        duration += FlightRecord.durationOf(rec);
                        distance += rec.distance;
                        if(!TextUtils.isEmpty(FlightRecord.nameOf(rec)))
                        {
                            if(!names.contains(FlightRecord.nameOf(rec)))
                                names.add(FlightRecord.nameOf(rec));
                        }
                        if(!TextUtils.isEmpty(FlightRecord.localityOf(rec)))
                        {
                            if(!localities.contains(FlightRecord.localityOf(rec)))
                               localities.add(FlightRecord.localityOf(rec));
                        }

                        records.add(rec);
                    }
                }

                // Three records with no names give nameCount 1, names A, A, B give 2, and an empty
                // list gives 0.
                localityCount = localities.size()>0 ? localities.size() : (haveRecord?1:0);
                nameCount     = names.size()>0     ? names.size()     : (haveRecord?1:0);
                totalDuration = duration;
                totalDistance = distance;
            }

            AppLog.info(TAG, "LogList 加载:%s", toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -2;
        }

        return 0;
    }

    public final int save()
    {
        if(prefs == null)
            return -1;

        try
        {
            // Recomputes the same counts and totals as load, so they follow list changes made
            // through addOrUpdate.
            synchronized (records)
            {
                List<String> localities = new ArrayList<>();
                List<String> names = new ArrayList<>();
                JSONArray  logs    = new JSONArray();

                long       duration = 0;
                double     distance = 0.0;

                boolean haveRecord = false;
                for (FlightRecord rec : records)
                {
                    haveRecord = true;
                    duration += FlightRecord.durationOf(rec);
                    distance += rec.distance;
                    if(!TextUtils.isEmpty(FlightRecord.nameOf(rec)))
                    {
                        if(!names.contains(FlightRecord.nameOf(rec)))
                            names.add(FlightRecord.nameOf(rec));
                    }
                    if(!TextUtils.isEmpty(FlightRecord.localityOf(rec)))
                    {
                        if(!localities.contains(FlightRecord.localityOf(rec)))
                            localities.add(FlightRecord.localityOf(rec));
                    }

                    // A null result drops the record from storage while it stays in the list.
                    String json = rec.toJson();
                    if (json != null)
                        logs.put(new JSONObject(json));
                }

                localityCount = localities.size()>0 ? localities.size() : (haveRecord?1:0);
                nameCount     = names.size()>0     ? names.size()     : (haveRecord?1:0);
                totalDuration = duration;
                totalDistance = distance;

                 SharedPreferences.Editor editor = prefs.edit();
                 editor.putString(PREFS_NAME, logs.toString());

                 // commit writes synchronously; its result only goes to the log, and save returns
                 // 0 either way.
                 int r = editor.commit() ? 1 : -1;
                 AppLog.info(TAG, "LogList 保存:%d  %s", r, logs.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -2;
        }

        return 0;
    }


    /**
     * Only raises the manager's maxima; a record with lower values leaves them unchanged.
     */
    public final void updatePeaks(FlightRecord rec)
    {
        if (rec == null)
            return;

        this.maxHeight   = rec.high     > this.maxHeight   ? rec.high     : this.maxHeight;
        this.maxDistance = rec.distance > this.maxDistance ? rec.distance : this.maxDistance;
        this.maxSpeed    = rec.speed    > this.maxSpeed    ? rec.speed    : this.maxSpeed;
    }

    /**
     * Rejects null or invalid records with -1; otherwise copies into the stored record with the
     * same start time or appends this one, raises the maxima and saves the whole list, all under
     * the records lock. A new record is added by reference, so later changes to the caller's
     * object show in the list.
     */
    public int addOrUpdate(FlightRecord record)
    {
        if (record == null || record.isInvalid())
            return -1;

        synchronized (records)
        {
            FlightRecord r = findRecord(record);
            if (r == null)
            {
                records.add(record);
            } else
                r.copyFrom(record);

            updatePeaks(record);
            if (r == null)
                new StringBuilder().append("添加:").append(record.toString());
            else
                new StringBuilder().append("更新:").append(r.toString());

            save();
        }

        return 0;
    }

    @Override
    public String toString()
    {
        // Locks the list so the dump is not taken while load or save rebuilds it.
        synchronized (records)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("LogList size:" + records.size() + " ------------------------------------------------\n");
            for (FlightRecord r : records)
                sb.append(r.toString() + "\n");

            return sb.toString();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    public LogManager()
    {
    }
}
