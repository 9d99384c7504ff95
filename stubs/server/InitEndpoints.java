import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: init jobs. */
class InitEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
