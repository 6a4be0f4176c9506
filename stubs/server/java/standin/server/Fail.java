// Stand-in web server (stubs/server): a refused call; the reply is {"scode":"-1","smsg":<message>,"data":null}.
// Replaces the real web server's error answers.
package standin.server;

public final class Fail extends Exception {
	public Fail(String smsg) {
		super(smsg);
	}
}
