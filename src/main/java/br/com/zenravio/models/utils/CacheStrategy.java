package br.com.zenravio.models.utils;

/**
 * Enumerador contendo as diferentes estratégias de cache para os web services.
 */
public enum CacheStrategy {
    /** Não utilizar cache local. */
    CACHE_STRATEGY_NONE,
    /** Quanto não houver conexão, utilizar a última resposta bem-sucedida do web service. */
    CACHE_STRATEGY_REGULAR,
    /** Utilizar a resposta armazena localmente, respeitando o período de expiração - se este for definido. Se a resposta não foi encontrada localmente, noemalmente, efetuar uma requisição, caso não haja conexão, o comportamento será definido pelo código que utilizar o serviço. */
    CACHE_STRATEGY_OFFLINE,
    /** Semelhante a {@code CACHE_STRATEGY_OFFLINE}, porém a resposta será armazenada de forma local indefinidamente.*/
    CACHE_STRATEGY_LOCAL
}
