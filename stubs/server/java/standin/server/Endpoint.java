// Stand-in web server (stubs/server): one endpoint of the stand-in for the app's web server.
// Replaces a server-side action of the real web server, which is not available.
package standin.server;

public interface Endpoint {
	/** The returned object becomes "data" of the reply (Gson); throw Fail for scode "-1". */
	Object handle(Call c) throws Fail;
}
