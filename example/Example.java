import ch.melletra.ged.JSONUtilities;
import java.net.HttpURLConnection;

// Run: java -cp target/classes example/Example.java METHOD URL [BODY [TOKEN]]; read() prints the answer
public class Example {

	public static void main(String[] pArgs) throws Exception {
		HttpURLConnection con = JSONUtilities.write(pArgs[1], JSONUtilities.RequestMethod.valueOf(pArgs[0]), argument(pArgs, 2), argument(pArgs, 3));
		JSONUtilities.read(con);
	}

	// The argument at pIndex, or null when it is missing or empty
	private static String argument(String[] pArgs, int pIndex) {
		return pArgs.length > pIndex && !pArgs[pIndex].isEmpty() ? pArgs[pIndex] : null;
	}
}
