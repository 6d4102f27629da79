// Stand-in of the maker's log SDK manager (Youdao logstats), which is not in the app's source and
// not served by any registry. It sends nothing: it keeps recorded events in memory.
package com.youdao.logstats.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class YDLogManager {

    public static volatile LogConfig config;

    private static final YDLogManager INSTANCE = new YDLogManager();

    /** One recorded event, as recordEvent got it. */
    public static final class Event {
        public final String server;
        public final String eventId;
        public final Long duration;
        public final HashMap attributes;
        public final HashMap extra;

        Event(String server, String eventId, Long duration, HashMap attributes, HashMap extra) {
            this.server = server;
            this.eventId = eventId;
            this.duration = duration;
            this.attributes = attributes;
            this.extra = extra;
        }
    }

    public final List<Event> events = new ArrayList<>();

    /** Keys from which an event id is inferred when a map has no "event_id"; none here. */
    public final List<String> eventIdKeys = new ArrayList<>();

    public static YDLogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordEvent(String server, String eventId, Long duration, HashMap attributes, HashMap extra) {
        events.add(new Event(server, eventId, duration, attributes, extra));
    }
}
