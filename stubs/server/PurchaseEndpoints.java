import java.util.Map;
import java.util.function.Function;

/** Stand-in endpoints: purchase jobs. */
class PurchaseEndpoints {
    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
    }
}
