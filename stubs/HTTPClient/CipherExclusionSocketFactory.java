// Stand-in for HTTPClient.CipherExclusionSocketFactory (HTTPClient library, missing from the served
// 0.3-3 build): an https socket factory for commons-httpclient that leaves out weak cipher suites
// (export, NULL, anonymous, DES, RC4, MD5), over the JDK's default SSL socket factory.
package HTTPClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class CipherExclusionSocketFactory implements SecureProtocolSocketFactory
{
	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	private Socket exclude(Socket s)
	{
		SSLSocket ssl = (SSLSocket) s;
		List kept = new ArrayList();
		String[] suites = ssl.getEnabledCipherSuites();
		for (int i = 0; i < suites.length; i++)
		{
			if (!suites[i].matches(".*(_EXPORT|_NULL_|_anon_|_DES_|_DES40_|_RC4_|_MD5).*"))
			{
				kept.add(suites[i]);
			}
		}
		ssl.setEnabledCipherSuites((String[]) kept.toArray(new String[0]));
		return ssl;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		return exclude(factory.createSocket(socket, host, port, autoClose));
	}

	public Socket createSocket(String host, int port) throws IOException
	{
		return exclude(factory.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return exclude(factory.createSocket(host, port, localAddress, localPort));
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException
	{
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0)
		{
			return createSocket(host, port, localAddress, localPort);
		}
		Socket s = factory.createSocket();
		s.bind(new InetSocketAddress(localAddress, localPort));
		s.connect(new InetSocketAddress(host, port), timeout);
		return exclude(s);
	}
}
