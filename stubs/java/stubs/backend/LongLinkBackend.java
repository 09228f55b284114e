package stubs.backend;

import com.google.gson.JsonObject;
import com.weltelor.longlink.server.LongLinkServer;

import java.io.IOException;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * The long link's endpoints of the stand-in backend, which cannot be had here: the core host's
 * socket-router token (GET /v1/socket-router-token, for the signed-in caller) and the dispatcher
 * host's connector config (GET /v2/metadata/{service}). It is an area of {@link StandInBackend}; the
 * socket itself is a {@link LongLinkServer} on loopback, started with the first request, which
 * accepts the tokens this area issued and relays each user's messages to the others; DatingBackend
 * takes what its sessions send (the dating beats, the party room's packets).
 */
public final class LongLinkBackend implements StandInBackend.Routes {

    private final StandInBackend backend;
    private LongLinkServer server;

    LongLinkBackend(StandInBackend backend) {
        this.backend = backend;
    }

    /** The long-link stand-in behind the dispatcher; started on first use. */
    public synchronized LongLinkServer server() throws IOException {
        if (server == null) {
            server = new LongLinkServer();
            server.start();
            backend.dating().attach(server); // the dating beats and the party room that come over it
        }
        return server;
    }

    @Override
    public Reply route(Request r) throws IOException, ApiError {
        if (r.is("core", "GET", "/v1/socket-router-token")) {
            JsonObject token = new JsonObject();
            token.addProperty("token", server().issueToken(String.valueOf(backend.caller(r.exchange))));
            return StandInBackend.ok(token);
        }
        Matcher metadata = r.match("dispatcher", "GET", "/v2/metadata/([^/]+)");
        return metadata == null ? null : new Reply(200, server().connectorConfig());
    }
}
