package br.com.zenravio.models.utils;

import com.loopj.android.http.RequestParams;

/**
 * Extensão dos parâmetros de requisição da biblioteca Android Asynchronous Http Client.
 */
public class ExtendedRequestParams extends RequestParams {

}
