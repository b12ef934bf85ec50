/*
 * Sends the card-loading and recharge calls of the NFC flow to a remote server as JSON posts and
 * returns the parsed responses. init builds one shared instance, which owns a single HTTP client
 * with HTTPS registered on port 443 and wraps it in an HTTP API helper; getInstance hands that
 * instance out. Each public call serializes its request with Gson and posts it to the base NFC URL
 * plus a two-character suffix. The helper then executes the post and parses the body into the
 * matching response class.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.data;

import com.google.gson.Gson;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import www.joycard.org.gongjioaqrcodebus.nfc.exception.MyHttpException;
import www.joycard.org.gongjioaqrcodebus.nfc.http.AbstractHttpApi;
import www.joycard.org.gongjioaqrcodebus.nfc.http.DefaultHttpApi;
import www.joycard.org.gongjioaqrcodebus.nfc.http.HttpApi;

import www.joycard.org.gongjioaqrcodebus.nfc.model.ApplyTradeNoRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.ApplyTradeNoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeConfirmRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeConfirmResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.Request;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResultRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResultResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.GsonParser;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class RemoteData {

	private static final String HTTP_URL = Urls.BASE_NFC_URL;
	private static RemoteData sInstance;
	/**
	 * Every request uses this client. The same client is passed to the API helper, and its scheme
	 * registry receives the HTTPS entry.
	 */
	private final DefaultHttpClient mHttpClient;
	private HttpApi mHttpApi;
 
	private RemoteData(String version) { 
		mHttpClient = AbstractHttpApi.createHttpClient();
		mHttpApi = new DefaultHttpApi(mHttpClient, version);
		// If the socket factory cannot be obtained or registered, the stack trace is printed and
		// construction still completes.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			setSSLSocketFactory(sf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSSLSocketFactory(SSLSocketFactory sf) {
		// Maps the https scheme to the given factory on port 443 in the client's connection
		// manager, so https URLs go through it.
		mHttpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
	}

	/**
	 * Each call replaces the shared instance with a new one that has a new HTTP client.
	 */
	public static void init(){
		sInstance = new RemoteData("1.0.9");

	}

	/**
	 * Returns null until init has run.
	 */
	public static RemoteData getInstance(){
		return sInstance;
	}

	/**
	 * Creates a new Gson on each call. Gson serializes the runtime type, so the fields of the
	 * concrete request subclass are written.
	 */
	private String toJson(Request request) { 
		return new Gson().toJson(request);
	}

	/**
	 *
	 * 圈存文件上送
	 * @throws {@link MyHttpException}
	 */
	public UpdateFileResponse updateFileReq(UpdateFileRequest request) throws MyHttpException {
		// The suffix selects the endpoint, and the declared failures propagate as MyHttpException.
		HttpPost post = mHttpApi.createHttpPost(HTTP_URL + "06", toJson(request));
		return mHttpApi.doHttpRequest(post, new GsonParser<>(UpdateFileResponse.class));
	}

	/**
	 *
	 * 圈存结果
	 * @throws {@link MyHttpException}
	 */
	public UpdateFileResultResponse updateFileResultReq(UpdateFileResultRequest request) throws MyHttpException {
		HttpPost post = mHttpApi.createHttpPost(HTTP_URL + "07", toJson(request));
		return mHttpApi.doHttpRequest(post, new GsonParser<>(UpdateFileResultResponse.class));
	}

	/**
	 *
	 * 充值
	 * @throws {@link MyHttpException}
	 */
	public RechargeResponse recharge(RechargeRequest request) throws MyHttpException {
		HttpPost post = mHttpApi.createHttpPost(HTTP_URL + "10", toJson(request));
		return mHttpApi.doHttpRequest(post, new GsonParser<>(RechargeResponse.class));
	}
	/**
	 *
	 * 充值结果查询
	 * @throws {@link MyHttpException}
	 */
	public RechargeConfirmResponse rechargeResultReq(RechargeConfirmRequest request) throws MyHttpException {
		HttpPost post = mHttpApi.createHttpPost(HTTP_URL + "11", toJson(request));
		return mHttpApi.doHttpRequest(post, new GsonParser<>(RechargeConfirmResponse.class));
	}

	/**
	 *
	 * 交易申请
	 * @throws {@link MyHttpException}
	 */
	public ApplyTradeNoResponse applyTradeNoReq(ApplyTradeNoRequest request) throws MyHttpException {
		HttpPost post = mHttpApi.createHttpPost(HTTP_URL + "12", toJson(request));
		return mHttpApi.doHttpRequest(post, new GsonParser<>(ApplyTradeNoResponse.class));
	}
}
