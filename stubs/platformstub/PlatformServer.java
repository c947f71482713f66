// Stand-in for the maker's platform server (UrlFields.KEY_URL_SERVER, a Symfony app at server.example),
// which can't be had: a loopback HTTP server that registers apps, answers salts and takes push tokens
// and benchmarks under WSSE authentication, keeping what it receives in memory. For tests and runs:
// start() it and set UrlFields.KEY_URL_SERVER = server.getUrl().
//
//   POST /unsecured/api/apps    {device:{imei}, ...}  201 {salt, email}; 400 without device.imei
//   POST /unsecured/api/salts   {email}               200 {salt}; 404 for an unknown e-mail
//   POST /api/pushtokens        any JSON object       201 {} with a valid X-WSSE header, else 401
//   POST /api/benchmarks        any JSON object       201 {} with a valid X-WSSE header, else 401
//   anything else: 404 (unknown path), 405 (not POST) or 400 (body not a JSON object).
//
// The app's secret is hashPassword(salt, imei) as BasicUtils computes it (Symfony's sha512 encoder),
// and X-WSSE must carry PasswordDigest = base64(sha1(base64-decoded Nonce + Created + that secret)).
package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer
{
    /** Bodies received, in order: registrations, then accepted push tokens and benchmarks. */
    public final List<JSONObject> apps = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> pushtokens = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> benchmarks = new CopyOnWriteArrayList<JSONObject>();
    /** Per issued e-mail: its salt, and the digest (the WSSE secret) the app must use. */
    public final Map<String, String> salts = new ConcurrentHashMap<String, String>();
    public final Map<String, String> digests = new ConcurrentHashMap<String, String>();

    private static final Pattern WSSE_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public void start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The value for UrlFields.KEY_URL_SERVER: "http://127.0.0.1:PORT", paths are appended to it. */
    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        JSONObject response = new JSONObject();
        int status;
        try
        {
            if(!"POST".equals(exchange.getRequestMethod()))
                status = 405;
            else if(path.equals("/unsecured/api/apps"))
                status = register(body(exchange), response);
            else if(path.equals("/unsecured/api/salts"))
                status = salt(body(exchange), response);
            else if(path.equals("/api/pushtokens"))
                status = store(exchange, body(exchange), pushtokens);
            else if(path.equals("/api/benchmarks"))
                status = store(exchange, body(exchange), benchmarks);
            else
                status = 404;
        }
        catch(JSONException e)
        {
            status = 400;
        }

        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(bytes);
        outputStream.close();
    }

    private int register(JSONObject body, JSONObject response) throws JSONException
    {
        String imei = body.getJSONObject("device").getString("imei");
        String salt = new BigInteger(130, random).toString(36);
        String email = "app" + (apps.size() + 1) + "@platform.stub";
        salts.put(email, salt);
        digests.put(email, hashPassword(salt, imei));
        apps.add(body);

        response.put("salt", salt);
        response.put("email", email);
        return 201;
    }

    private int salt(JSONObject body, JSONObject response) throws JSONException
    {
        String salt = salts.get(body.optString("email"));
        if(salt == null)
            return 404;

        response.put("salt", salt);
        return 200;
    }

    private int store(HttpExchange exchange, JSONObject body, List<JSONObject> list)
    {
        if(!validWsse(exchange.getRequestHeaders().getFirst("X-WSSE")))
            return 401;

        list.add(body);
        return 201;
    }

    private boolean validWsse(String header)
    {
        if(header == null)
            return false;

        Map<String, String> fields = new HashMap<String, String>();
        Matcher matcher = WSSE_FIELD.matcher(header);
        while(matcher.find())
            fields.put(matcher.group(1), matcher.group(2));

        String secret = fields.containsKey("Username") ? digests.get(fields.get("Username")) : null;
        if(secret == null || !fields.containsKey("Nonce") || !fields.containsKey("Created") || !fields.containsKey("PasswordDigest"))
            return false;

        try
        {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(fields.get("Nonce")));
            sha1.update(fields.get("Created").getBytes(StandardCharsets.UTF_8));
            sha1.update(secret.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest()).equals(fields.get("PasswordDigest"));
        }
        catch(IllegalArgumentException | NoSuchAlgorithmException e)
        {
            return false;
        }
    }

    /** Symfony's MessageDigestPasswordEncoder (sha512, 5000 rounds, base64), as BasicUtils.hashPassword. */
    static String hashPassword(String salt, String password)
    {
        try
        {
            byte[] salted = (password + "{" + salt + "}").getBytes(StandardCharsets.UTF_8);
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
            byte[] digest = sha512.digest(salted);
            for(int i = 1; i < 5000; i++)
            {
                sha512.update(digest);
                digest = sha512.digest(salted);
            }
            return Base64.getEncoder().encodeToString(digest);
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException
    {
        InputStream inputStream = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for(int n; (n = inputStream.read(buffer)) != -1; )
            bytes.write(buffer, 0, n);
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
