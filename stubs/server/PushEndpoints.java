import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: push jobs. */
class PushEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
