import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: log jobs. */
class LogEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
