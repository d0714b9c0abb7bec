/*
 * Downloads a remote policy and a separate signature for it, checks the signature with the public
 * key of a certificate bundled in the app's assets, decrypts the policy, writes it to app-private
 * storage and passes an opened private file to the subclass parser. Subclasses supply the base
 * URL, policy path, environment setup, status reporting, logging and parsing. load() must run
 * before checkPolicy(), since it builds the two static URLs that every instance shares. Network,
 * signature, decryption and parse failures in checkPolicy become reportStatus codes and log
 * entries rather than propagating.
 */
package net.melvivio.droidx3.common;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import net.melvivio.d3o.engine.StringTable;
import net.melvivio.droidx3.engine.RootingResult;

import org.xmlpull.v1.XmlPullParserException;

public abstract class Policy {

	public Context appContext;

	public Policy(Context appContext) {
		// Keeps the application context rather than the one passed in (for example an Activity),
		// so this long-lived object does not hold a shorter-lived context.
		this.appContext = appContext.getApplicationContext();
	}

	/**
	 * Both URLs are null until initUrls runs; being static, the most recent load() on any instance
	 * decides them for all.
	 */
	private static String policyUrl = null;
	private static String signatureUrl = null;

	private final String cacheFileName = RootingResult.decryptString("");
	private final String cacheFileNameInput = StringTable.decryptString("");

	/**
	 * Key bytes handed to StringTable.decrypt for both the policy and the signature file;
	 * getBytes() uses the platform default charset.
	 */
	private final byte[] decryptKey = RootingResult.decryptString("").getBytes();

	private final static String fallbackTag = StringTable.decryptString("");
	private final static String selfTag = RootingResult.decryptString("");
	private final static String parentTag = StringTable.decryptString("");
	private final static String nullTag = RootingResult.decryptString("");

	public abstract String getBaseUrl();

	/**
	 * Called last in load(), after the URLs exist.
	 */
	public abstract void onPolicyLoaded();

	/**
	 * Downloads the policy, verifies its signature, stores the decrypted copy and parses it.
	 * Failures are reported and logged; the result is always true.
	 */
	public final boolean checkPolicy() {

		InputStream inputStream = null;
		try {
			// get the latest content
			StringBuilder content = fetchPolicyContent();

			// A blank download reports status 3, and the thrown Exception lands in the final
			// generic catch, which only logs it.
			if(content.toString().trim().length() == 0)
			{
				reportStatus(3, RootingResult.decryptString(""));
				throw new Exception(StringTable.decryptString(""));
			}

			// The signature is checked over the raw downloaded text, before any Base64 decoding or
			// decryption.
			boolean result = verifySignature(content.toString());
			if(!result)
			{
				reportStatus(6);
				throw new Exception(RootingResult.decryptString(""));
			}

			String enc_content = null;
			try {
				// Malformed Base64 or a failed decrypt reports status 3 with the exception message
				// before aborting.
				enc_content = decryptPolicy(content.toString());
			} catch (UnsupportedEncodingException e) {
				reportStatus(3, StringTable.decryptString("")+e.getMessage());
				throw new Exception(RootingResult.decryptString(""));
			} catch (IllegalArgumentException e) {
				reportStatus(3, StringTable.decryptString("")+e.getMessage());
				throw new Exception(RootingResult.decryptString(""));
			}

			if(enc_content == null || enc_content.trim().length() == 0)
			{
				reportStatus(3);
				throw new Exception(StringTable.decryptString(""));
			}

			// MODE_PRIVATE replaces any earlier file of that name.
			FileOutputStream fos = appContext.openFileOutput(RootingResult.decryptString(""), Context.MODE_PRIVATE);
			fos.write(enc_content.getBytes());
			fos.close();

			// parse
			inputStream = new BufferedInputStream(appContext.openFileInput(StringTable.decryptString("")));
			parseStream(inputStream);
		}
		// error handling
		catch (UnsupportedEncodingException e) {
			// Catch order matters: the specific IOException subclasses must come before the
			// general IOException handler or they would never be reached.
			reportStatus(2, RootingResult.decryptString("") +  e.getMessage());
		} catch (MalformedURLException e) {
			reportStatus(2, StringTable.decryptString("") + e.getMessage());
		} catch (XmlPullParserException e) {
			reportStatus(2, RootingResult.decryptString("") + e.getMessage());
		} catch (FileNotFoundException e) {
			reportStatus(4, StringTable.decryptString("") + e.getMessage());
		} catch (SocketTimeoutException e) {
			reportStatus(8, RootingResult.decryptString("") + e.getMessage());
		} catch (UnknownHostException e) {
			log(Constants.PolicyLog.ERROR, StringTable.decryptString("") + e.getMessage());
		} catch (IOException e) {
			// A null message is replaced before the contains() check, which would otherwise throw;
			// a null message reports 5, a message containing the marker reports 8.
			String msg = e.getMessage();
			log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + msg);
			if(msg == null) { msg = StringTable.decryptString(""); reportStatus(5); }
			if(msg.contains(RootingResult.decryptString(""))) { reportStatus(8); }
		} catch (IndexOutOfBoundsException e) {
			log(Constants.PolicyLog.ERROR, StringTable.decryptString("") + e.getMessage());
			reportStatus(5);
		} catch (Exception e) {
			log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
		} finally {
			// Only the parse stream is closed here; fos is already closed before parsing starts.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Callers cannot tell success from failure by the return value; outcomes arrive through
		// reportStatus and log.
		return true;
	}

	public abstract void parseStream(InputStream inputStream) throws XmlPullParserException, IOException;

	/**
	 * Turns each pair of hex digits into one byte, e.g. "0aff" gives {10, -1}, since 0xff parses
	 * to 255 and casts to -1. Odd lengths throw; non-hex digits make parseShort throw
	 * NumberFormatException, itself an IllegalArgumentException.
	 */
	private byte[] hexToBytes(String s) throws IllegalArgumentException
	{
		if(s == null) return null;
		int len = s.length();

		if(len % 2 == 1)
		{
			throw new IllegalArgumentException(RootingResult.decryptString("")+s+StringTable.decryptString(""));
		}

		byte[] b = new byte[len / 2];

		for(int idx = 0; idx < b.length; ++idx)
		{
			int i = idx * 2;
			int v = Short.parseShort(s.substring(i, i + 2), 16);
			b[idx] = (byte) v;
		}

		return b;
	}

	private boolean verifySignature(String body) throws IOException, IllegalArgumentException
	{
		StringBuilder content = new StringBuilder();
		URL url = new URL(signatureUrl);
		URLConnection conn = url.openConnection();
		// connect timeout in milliseconds
		conn.setConnectTimeout(1200);
		// Connect timeout is fixed at 1200 ms; the read timeout is half of
		// GlobalValues.getUpdateMaxTime(), so 10000 gives 5000 ms.
		conn.setReadTimeout(GlobalValues.getUpdateMaxTime() / 2);
		InputStream inputStream = null;
		try {
			inputStream = conn.getInputStream();
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

			char buf[] = new char[1024];
			int len;
			while ((len = reader.read(buf)) != -1) {
				content.append(buf, 0, len);
			}
		} catch(IOException e) {
			// Read failures report 6 and rethrow, so checkPolicy's IOException handlers also see
			// them.
			reportStatus(6);
			log(Constants.PolicyLog.ERROR, RootingResult.decryptString(""));
			throw e;
		}
		finally
		{
			if(inputStream != null) inputStream.close();
		}

		// An empty signature file is turned into an IOException so it follows the same failure
		// path as a network error.
		if(content.toString().trim().length() == 0)
		{
			log(Constants.PolicyLog.ERROR, StringTable.decryptString(""));
			reportStatus(6);
			throw new IOException(RootingResult.decryptString(""));
		}

		// decrypt
		String dec_signature = null;
		boolean result = false;
		try
		{
			// The signature file is itself Base64 text decrypted to a hex string, which hexToBytes
			// turns into the signature bytes.
			dec_signature = decryptPolicy(content.toString());
			if (dec_signature != null) {
				// A missing key leaves result false, so the check below reports 6.
				PublicKey pubkey = loadPublicKey();
				if(pubkey != null)
				{
					try
					{
						Signature sig = Signature.getInstance(StringTable.decryptString(""));
						sig.initVerify(pubkey);
						sig.update(body.getBytes());
						// body.getBytes() uses the platform default charset, so the signer must
						// hash the same byte encoding.
						result = sig.verify(hexToBytes(dec_signature));
					}
					catch (NoSuchAlgorithmException e) {
						log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
					} catch (InvalidKeyException e) {
						log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
					} catch (SignatureException e) {
						log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
					} catch (IllegalArgumentException e) {
						log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
					}
				}

				if(!result) reportStatus(6);
			}

		}
		catch(IOException e)
		{
			// Errors from decryptPolicy, such as bad Base64, report 6 and propagate to
			// checkPolicy.
			reportStatus(6, e.toString());
			throw e;
		}
		catch(IllegalArgumentException e)
		{
			reportStatus(6, e.toString());
			throw e;
		}


		log(Constants.PolicyLog.DEBUG, StringTable.decryptString("")+result);
		return result;
	}

	/**
	 * Reads an X.509 certificate from the assets and returns its public key; any failure is logged
	 * and yields null.
	 */
	private PublicKey loadPublicKey() {
		PublicKey pubkey=null;

		if(appContext==null)
			return null;

		InputStream publicKeyInputStream = null;
		try {
			publicKeyInputStream = appContext.getAssets().open(RootingResult.decryptString(""));
			CertificateFactory cf = CertificateFactory.getInstance(StringTable.decryptString(""));
			X509Certificate cert = (X509Certificate)cf.generateCertificate(publicKeyInputStream);
			pubkey = cert.getPublicKey();
		} catch (Exception e) {
			log(Constants.PolicyLog.ERROR, StringTable.decryptString("")+e.getMessage());
		}
		finally {
			if(publicKeyInputStream != null) {
				try {
					publicKeyInputStream.close();
				} catch (IOException e) {
					log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
				}
			}
		}
		return pubkey;
	}

	/**
	 * Order matters: environment setup first, then the URLs built from the subclass's base URL and
	 * path, then the loaded callback.
	 */
	public void load() {
		prepareEnvironment();
		initUrls();
		onPolicyLoaded();
	}

	public abstract void prepareEnvironment();

	public abstract void reportStatus(int action, String ... message);

	public abstract void log(Constants.PolicyLog level, String message);

	public abstract String getPolicyPath();

	private StringBuilder fetchPolicyContent() throws RuntimeException, IOException {

		InputStream inputStream = null;
		StringBuilder sb = new StringBuilder();
		try
		{
			URL url = new URL(policyUrl);
			URLConnection conn = url.openConnection();
			// connect timeout in milliseconds
			conn.setConnectTimeout(1200);
			conn.setReadTimeout(GlobalValues.getUpdateMaxTime() / 2);
			inputStream = conn.getInputStream();
			// Unlike the signature fetch, the charset here comes from a decrypted constant rather
			// than UTF-8.
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, RootingResult.decryptString("")));

			char buf[] = new char[1024];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		}
		catch (FileNotFoundException e)
		{
			// Every catch here only logs with its own message and rethrows, so checkPolicy picks
			// the status code.
			log(Constants.PolicyLog.ERROR, StringTable.decryptString("") + e.getMessage());
			throw e;
		}
		catch (MalformedURLException e)
		{
			log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
			throw e;
		}
		catch (UnknownHostException e)
		{
			log(Constants.PolicyLog.ERROR, StringTable.decryptString("") + e.getMessage());
			throw e;
		}
		catch (SocketTimeoutException e)
		{
			log(Constants.PolicyLog.ERROR, RootingResult.decryptString("") + e.getMessage());
			throw e;
		}
		catch (IOException e)
		{
			String msg = e.getMessage();
			log(Constants.PolicyLog.ERROR, StringTable.decryptString("") + msg);
			throw e;
		}
		finally
		{
			if(inputStream != null)
			{
				try {
					// A failed close is ignored since the content is already fully read.
					inputStream.close();
				} catch (IOException e) {

				}
			}
		}

		return sb;
	}

	private void initUrls()
	{
		// Both URLs join the same base URL and policy path, differing only in the decrypted pieces
		// around them.
		policyUrl = getBaseUrl() + RootingResult.decryptString("") + getPolicyPath() + StringTable.decryptString("");
		signatureUrl = getBaseUrl() + RootingResult.decryptString("") + getPolicyPath() + StringTable.decryptString("");
	}

	private String decryptPolicy(String signiture) throws UnsupportedEncodingException, IllegalArgumentException
	{
		// Base64.DEFAULT tolerates line breaks in the downloaded text; invalid Base64 surfaces as
		// IllegalArgumentException.
		byte buf[] = Base64.decode(signiture, Base64.DEFAULT);
		StringTable decryptor = new StringTable();
		return decryptor.decrypt(buf, decryptKey, StringTable.decryptString(""));
	}
}
