import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: login jobs. */
class LoginEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
