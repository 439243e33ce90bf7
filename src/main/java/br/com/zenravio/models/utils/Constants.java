/*
 * Holds shared configuration: three server and platform strings that code can reassign, cache
 * durations in seconds, HTTP header names, locale and date patterns, request paths grouped by
 * feature, request and result codes, geographic values and two parallel state arrays. The private
 * constructor stops it from being instantiated. Each public static final String or primitive here
 * is a compile-time constant, so Java copies its value into every class that reads it. Changing
 * one therefore needs those classes recompiled, while the non-final fields are read at run time.
 */
package br.com.zenravio.models.utils;

/**
 * Classe de constantes que podem ser utilizadas em diversas partes do código.
 */
public final class Constants {
    // Impedir instanciações
    private Constants() {}

    /**
     * Unlike the constants below, these three are plain static fields, so any code may assign them
     * at run time and each later read sees the newest value.
     */
    public static String SERVER_URL = "";
    public static String SERVER_SECURE_URL = "";
    public static String ANDROID_PLATFORM_ID = "";
    /**
     * Portuguese message for a failed server connection; sharing one constant keeps the wording
     * identical wherever it is shown.
     */
    public static final String NO_CONNECTION = "Não foi possível estabelecer uma conexão com o servidor";

    public static final String CACHE_SCOPE_LIMITED = "limited";
    public static final String CACHE_SCOPE_OPEN = "";

    public static final String REQUEST_HEADER_AUTH_ID = "X-Auth-ClienteId";
    public static final String REQUEST_HEADER_AUTH_CARRINHOTOKEN = "X-Auth-CarrinhoToken";
    public static final String REQUEST_HEADER_AUTH_USUARIOTOKEN = "X-Auth-UsuarioToken";

    /**
     * Durations are in seconds, 60 per minute: CACHE_2_HOURS is 2 × 3600 = 7200 and CACHE_1_DAY is
     * 24 × 3600 = 86400. CACHE_NONE is 0 and CACHE_NEVER_EXPIRES is the only negative value, so
     * both stand apart from any real duration.
     */
    public static final int CACHE_NONE = 0;
    public static final int CACHE_5_MINUTES = 300;
    public static final int CACHE_20_MINUTES = 1200;
    public static final int CACHE_30_MINUTES = 1800;
    public static final int CACHE_1_HOUR = 3600;
    public static final int CACHE_2_HOURS = 7200;
    public static final int CACHE_6_HOURS = 21600;
    public static final int CACHE_12_HOURS = 43200;
    public static final int CACHE_1_DAY = 86400;
    public static final int CACHE_1_WEEK = 604800;
    public static final int CACHE_1_MINUTES = 60;
    public static final int CACHE_NEVER_EXPIRES = -1;

    public static final String LANGUAGE = "pt";
    public static final String COUNTRY = "BR";
    /**
     * SimpleDateFormat-style patterns with a literal 'T' between date and time; the second adds Z,
     * which reads a numeric offset such as "-0300", so text lacking an offset does not parse with
     * the _Z pattern.
     */
    public static final String PARSEABLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String PARSEABLE_DATE_FORMAT_Z = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Every path and subpath value from here on begins with "/", so it can follow a base address
     * that has no trailing slash without adding one.
     */
    public static final String ENDERECOS_REQUEST_PATH = "/enderecos";
    public static final String ENDERECO_POST_REQUEST_PATH = "/endereco";
    public static final String ENDERECO_TIPOS_ENTREGA_REQUEST_PATH = "/endereco/tiposentrega";
    public static final String ENDERECO_POR_CEP_REQUEST_PATH = "/endereco/consultarcep";

    public static final String LOJISTA_REQUEST_PATH = "/lojista";
    public static final String LOJISTA_CONTATO_ASSUNTO_REQUEST_PATH = "/lojista/contatoassunto";
    public static final String LOJISTA_CONTATO_EMAIL_REQUEST_PATH = "/lojista/entrecontato";

    public static final String ATENDIMENTO_FALE_COM_EXTRA_REQUEST_PATH = "/atendimento/faleconosco";
    public static final String ATENDIMENTO_LOJAS_FISICAS_EMAIL_REQUEST_PATH = "/atendimento/faleconosco/loja";

    public static final String PRODUTO_DETALHE_REQUEST_PATH = "/produto";
    public static final String PRODUTO_HISTORICO_REQUEST_PATH = "/produto/historico";

    public static final String PRECO_REQUEST_PATH = "/produto/precos";
    public static final String FRETE_REQUEST_PATH = "/produto/frete";
    public static final String FRETES_REQUEST_PATH = "/produto/fretes";
    public static final String FRETE_CART_REQUEST_PATH = "/carrinho/calculofrete";

    public static final String PAGAMENTO_GRUPO_FORMAS_PAGAMENTO = "/pagamento/grupos";
    public static final String PAGAMENTO_PARCELAS = "/pagamento/parcelas";
    public static final String PAGAMENTO_FINALIZAR = "/pagamento/finalizar";
    public static final String PAGAMENTO_ENDERECO_ENTREGA = "/pagamento/endereco";
    public static final String PAGAMENTO_SALVAR = "/pagamento/salvar";

    public static final String AVALIACAO_REQUEST_PATH = "/produto/avaliacoes";
    public static final String AVALIACAO_REQUEST_PATH_FORM = "/produto/avaliacao";
    public static final String AVALIACAO_PEDIDO_GET_REQUEST_PATH = "/pedido/avaliacaolojista";
    public static final String AVALIACAO_PEDIDO_POST_REQUEST_PATH = "/lojistas/inseriravaliacao";

    public static final String LISTA_DESEJOS = "/listadedesejos";
    public static final String FAVORITOS_GET_REQUEST_PATH = "/favoritos";
    public static final String FAVORITO_POST_OR_DELETE_REQUEST_PATH = "/favorito";

    public static final String MEUS_PEDIDOS_GET_REQUEST_PATH = "/pedidos";
    public static final String PEDIDO_DETALHE_GET_REQUEST_PATH = "/pedido";
    public static final String CONFIGURACOES_GET_REQUEST_PATH = "/notificationsettings";

    /**
     * Subpaths hold only the trailing segment: appended to BUSCA_REQUEST_PATH, "/autocomplete"
     * yields "/busca/autocomplete", the same text stored whole in BUSCA_REQUEST_AUTOCOMPLETE_PATH.
     */
    public static final String BUSCA_REQUEST_PATH = "/busca";
    public static final String BUSCA_REQUEST_FABRICANTE_SUBPATH = "/fabricante";
    public static final String BUSCA_REQUEST_COLECAO_SUBPATH = "/colecao";
    public static final String BUSCA_REQUEST_LOJISTA_SUBPATH = "/lojista";
    public static final String BUSCA_REQUEST_AUTOCOMPLETE_SUBPATH = "/autocomplete";
    public static final int HISTORY_MAX_QUERIES = 20;
    public static final String BUSCA_REQUEST_AUTOCOMPLETE_PATH = "/busca/autocomplete";
    public static final String BUSCA_HISTORICO_REQUEST_PATH = "/busca/historico";
    public static final String BUSCA_AVALIACOES_REQUEST_PATH = "/busca/avaliacoes";

    public static final String DEPARTAMENTOS_REQUEST_PATH = "/departamentos";
    public static final String BANNER_REQUEST_PATH = "/banners";

    public static final String PRODUTOS_PROMOVIDOS_REQUEST_PATH = "/produto/promovidos";

    public static final String CARRINHO_ITEM_REQUEST_PATH = "/carrinho";
    public static final String CARRINHO_EXCLUIR_CUPOM = "/carrinho/excluicupom";
    public static final String CARRINHO_INCLUIR_CUPOM = "/carrinho/incluicupom";
    public static final String CARRINHO_ITEM_ADD_SERVICE = "/carrinho/incluiservico";
    public static final String CARRINHO_ITEM_DELETE_SERVICE = "/carrinho/excluiservico";
    public static final String CARRINHO_ITEM_UPDATE_QUANTITY = "/carrinho/alteraquantidade";
    public static final String CARRINHO_ITEM_DELETE = "/carrinho/removeproduto";
    public static final String CARRINHO_ADICIONAR_ITEM_REQUEST_PATH = "/carrinho/incluiproduto";

    public static final String LOJAS_TODAS_REQUEST_PATH = "/atendimento/lojastodas";
    public static final String FORNECEDOR_REQUEST_PATH = "/atendimento/fornecedores";
    public static final String FAQ_CATEGORIAS_REQUEST_PATH = "/atendimento/faqcategorias";
    public static final String FAQ_PERGUNTAS_REQUEST_PATH = "/atendimento/faqperguntas";

    public static final String CLIENT_LOGIN_PATH = "/cliente/login";
    /**
     * Private prefix joined at compile time, so "/cliente" + "/esqueciemail" gives
     * "/cliente/esqueciemail". Editing it changes all three derived paths, and
     * CLIENT_FORGOT_PASSWORD_PATH would then differ from CLIENTE_ESQUECI_SENHA_REQUEST_PATH, which
     * spells out "/cliente/esquecisenha" on its own.
     */
    private static final String CLIENT_PARTIAL_PATH = "/cliente";
    public static final String CLIENT_FORGOT_EMAIL_PATH = CLIENT_PARTIAL_PATH + "/esqueciemail";
    public static final String CLIENT_FORGOT_PASSWORD_PATH = CLIENT_PARTIAL_PATH + "/esquecisenha";
    public static final String CLIENT_CHANGE_PASSWORD_PATH = CLIENT_PARTIAL_PATH + "/alterarsenha";
    public static final String NOTIFICATION_REQUEST_PATH = "/notifications";
    public static final String NOTIFICATION_ALL_READ_PATH = "/notifications/markallread";
    /**
     * Same text as CONFIGURACOES_GET_REQUEST_PATH, but a separate constant, so editing one leaves
     * the other unchanged.
     */
    public static final String NOTIFICATION_SETTINGS_PATH = "/notificationsettings";
    public static final String NOTIFICATION_SETTINGS_REGISTER_PATH = "/notificationsettings/new_device";
    public static final String NOTIFICATION_SETTINGS_REMOVE_PATH = "/notificationsettings/remove_user_device";
    /**
     * These two constants and CLIENT_PARTIAL_PATH all equal "/cliente", so the path alone cannot
     * tell these requests apart; only something else, such as the AccessMethod, can.
     */
    public static final String CLIENTE_CREATE_REQUEST_PATH = "/cliente";
    public static final String CLIENTE_DETALHES_REQUEST_PATH = "/cliente";
    public static final String CLIENTE_REVIEWS_REQUEST_PATH = "/cliente/reviews";
    public static final String CLIENTE_ESQUECI_SENHA_REQUEST_PATH = "/cliente/esquecisenha";

    /**
     * Four distinct ints from 68 to 71, two for requests and two for results; keep them unique so
     * a comparison against one cannot match another.
     */
    public static final int REQUEST_SAVE_ADDRESS = 69;
    public static final int REQUEST_EDIT_ADDRESS = 68;
    public static final int RESULT_ADDRESS_SAVED = 70;
    public static final int RESULT_ADDRESS_NOT_SAVED = 71;

    public static final boolean HELPME = false;

    /**
     * Written as 1000 × 30, a constant expression that evaluates to 30000.
     */
    public static final int REQUEST_TIMEOUT_INTERVAL_MINIMUM = 1000 * 30;
    /**
     * Helper.haversineDistance multiplies the central angle in radians by this value, so its
     * results are in kilometres. Two points one degree of latitude apart on the same meridian give
     * 0.017453 × 6372.8 ≈ 111.2, which rounds to 111.
     */
    public static final double EARTH_RADIUS = 6372.8;
    public static final String KEY_PLATFORM_ID = "plataformaid";
    public static final double MAX_DISTANCE = 10.0d;
    /**
     * Parallel to ESTADOS_SILGLAS_ARRAY: both hold 27 entries in the same order, lowercase
     * unaccented names against uppercase codes, so index 24 pairs "sao paulo" with "SP". Inserting
     * or reordering in one array without the other misaligns every pair after that point.
     */
    public static String[] ESTADOS_ARRAY = new String[] {"acre","alagoas","amapa","amazonas","bahia","ceara",
            "distrito federal","espirito santo","goias","maranhao","mato grosso","mato grosso do sul",
            "minas gerais","para","paraiba","parana","pernambuco","piaui","rio de janeiro","rio grande do norte",
            "rio grande do sul","rondonia","roraima","santa catarina","sao paulo","sergipe","tocantins"};
    public static String[] ESTADOS_SILGLAS_ARRAY = new String[] {"AC","AL","AP","AM","BA","CE","DF","ES","GO","MA","MT",
                                                                "MS","MG","PA","PB","PR","PE","PI","RJ","RN",
                                                                "RS","RO","RR","SC","SP","SE","TO"};
}
