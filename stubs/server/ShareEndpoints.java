import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: share jobs. */
class ShareEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
