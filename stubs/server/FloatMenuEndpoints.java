import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: floatmenu jobs. */
class FloatMenuEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
