import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: web jobs. */
class WebEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
