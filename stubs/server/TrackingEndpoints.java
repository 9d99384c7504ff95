import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: tracking jobs. */
class TrackingEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
