package com.example.ivan_88.prog_02;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Each instance sends one form-encoded POST on its own thread. The HttpClient and cookie context
 * are static and shared, so cookies carry over between all queries.
 */
public class POST_Query {

    private static HttpClient httpClient = null;
    private static CookieStore cookieStore;
    private static HttpContext localContext;

    private HttpPost httpPost = null;
    private HttpResponse response = null;
    private String URLtxtIn = "";
    private List<NameValuePair> nameValuePairIn;
    private volatile String OutputTextQuery=null;

    private Runnable doPostQuery = new Runnable()
    {
        public void run()
        {
            ThreadPostQuery();
            try {
                super.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };


	/*
   * Конструктор класса. Сохраняет адрес и параметры и запускает запрос в отдельном потоке.
   */
    public POST_Query(String URLtxt, List<NameValuePair> nameValuePair)
    {
        // Stays "" until the background thread finishes, so GetResultQuery cannot tell whether the
        // query is still running or returned an empty body.
        OutputTextQuery="";
        Log.d("NF", "Запуск конструктора, длина массива:"+nameValuePair.size());

        URLtxtIn = URLtxt;
        // The caller's list is used directly and must not change while the request runs.
        nameValuePairIn = nameValuePair;
        if(httpClient == null){
            // The queries run on their own threads at once, so the client gets a thread-safe
            // connection manager in place of the default single-connection one.
            DefaultHttpClient client = new DefaultHttpClient();
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(client.getParams(),
                    client.getConnectionManager().getSchemeRegistry()), client.getParams());
        }
        if(cookieStore == null){
            cookieStore = new BasicCookieStore();
        }

        if(localContext == null){
            localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }


        try
        {
            Log.d("log1", "Запускаем поток в посткуери");
            CreatePostQueryProcessing();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public  static  CookieStore getCookieStore(){
        return cookieStore;
    }
    public static void setCookieStore(CookieStore cookieStore1){
        cookieStore = cookieStore1;
        if(localContext != null){
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    public String GetResultQuery()
    {

        // A blank text, the query still running included, reads as null. The field itself is
        // left as it is, so a result the thread writes meanwhile is not lost.
        if(OutputTextQuery!=null && OutputTextQuery.trim().length() == 0){
            return null;
        }
        return OutputTextQuery;
    }
    //--------- Запуск потока обработки данных-------------------//
    private void CreatePostQueryProcessing()
    {
        Thread thread = new Thread(null, doPostQuery, "PostrQuery");
        thread.start();
    }
    //----------- Поток обработки данных ----------------------//
    private void ThreadPostQuery()
    {
        OutputTextQuery =SendPOST(URLtxtIn,nameValuePairIn );
    }
    //---------------------------------------------//
    private String SendPOST(String Addr, List<NameValuePair> nameValuePair2) {
        // Any failure along the way leaves rez as "", so errors look like an empty response.
        String rez = "";
        try {
            httpPost = new HttpPost(Addr);
        }
        catch (Exception e) {
        }
        try {
            httpPost .setEntity(new UrlEncodedFormEntity(nameValuePair2, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        }
        // Making HTTP Request
        try {
            response = httpClient.execute(httpPost,localContext);

            Log.d("log1", "cookie count:"+cookieStore.getCookies().size());
        }
        catch (Exception e) {
        }
        try {
            rez = EntityUtils.toString(response.getEntity(), "utf-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Every & becomes &amp;, including ones already escaped, so "&amp;" becomes "&amp;amp;",
        // so the XML pull parser will accept the text.
        rez = rez.replace("&", "&amp;");
        rez = (rez.replace("</>", ""));
        return rez;
    }
}
