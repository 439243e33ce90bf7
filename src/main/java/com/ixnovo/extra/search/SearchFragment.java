package com.ixnovo.extra.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.BuscaAvaliacoesProvider;
import br.com.zenravio.models.providers.BuscaHistoricoProvider;
import br.com.zenravio.models.providers.BuscaProvider;
import br.com.zenravio.models.providers.FavoritosProvider;
import br.com.zenravio.models.providers.PrecoProvider;
import br.com.zenravio.models.providers.ProdutoHistoricoProvider;
import br.com.zenravio.models.providers.request.BuscaAvaliacoesRequest;
import br.com.zenravio.models.providers.request.FavoritoDELETERequest;
import br.com.zenravio.models.providers.request.FavoritoPOSTRequest;
import br.com.zenravio.models.providers.request.PrecoRequest;
import br.com.zenravio.models.providers.request.busca.BuscaColecaoRequest;
import br.com.zenravio.models.providers.request.busca.BuscaFabricanteRequest;
import br.com.zenravio.models.providers.request.busca.BuscaLojistaRequest;
import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;
import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest.BuscaFiltro;
import br.com.zenravio.models.providers.request.busca.BuscaRequest;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.providers.response.BuscaResponse.ProdutoDetalheBusca;
import br.com.zenravio.models.providers.response.DepartamentoResponse;
import br.com.zenravio.models.providers.response.FavoritosGETResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingListView;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.TwoStatesButton;
import com.ixnovo.extra.productdetail.ProductDetailFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Product search fragment that displays a vertical or grid listing of products.
 * 
 * It performs the data fetching, offers a retry option when the network is unavailable
 * and doesn't fire a new page request while another one is still in progress.
 */
public class SearchFragment extends DataFetchingFragment
                            implements AdapterView.OnItemClickListener,
                            					View.OnClickListener,
                            					FiltrosDialog.FiltrosDialogListener,
                            					OrdenarDialog.OrdenarDialogListener,
                            					FavoritoDialog.FavoritoDialogListener,
                            					PlaceholderView.RetryListener {
    public static final String LOG_TAG = "Busca Listagem";

    private FrameLayout mContainer;
    private AmazingListView mList;
    private SearchResultsAdapter mAdapter;
    private View mToolbar;

    private TwoStatesButton mViewModeButton;
    private TwoStatesButton mFiltrosButton;
    private TwoStatesButton mOrdenarButton;
    private TwoStatesButton mFavoritoButton;
    private PlaceholderView mPlaceholder;

    private static final String EXTRAS_KEY_ORIGIN = "origem";
    private static final String EXTRAS_KEY_QUERY_OR_ID = "query";
    private static final String EXTRAS_KEY_TITLE = "titulo";
    private static final String EXTRAS_KEY_SORTING_ORDER = "ordem";
    private static final String EXTRAS_KEY_FAVORITE_NAME = "favorito_nome";
    private static final String EXTRAS_KEY_FAVORITE_ID = "favorito";
    private static final String EXTRAS_KEY_FILTERS_JSON = "filtros";
    
    /**
     * The status starts as LOADING, so the first request is never treated as a next-page request.
     */
    private BuscaListagemStatus mStatus = BuscaListagemStatus.LOADING;
    private Boolean mGridViewMode = false;
    private BuscaListagemOrigin mOrigin;
    private String mQuery;
    private String mOptionalId;
    private String mTitulo;
    private BuscaRequest.BuscaOrdem mOrdem;
    private List<BuscaQueryRequest.BuscaFiltro> mFiltrosAplicados = new ArrayList<BuscaQueryRequest.BuscaFiltro>();
    private int mLastPageBeforeProductDetail = 1;
    private BuscaRequest mRequest;
    public boolean mHasChangedOrderTypeManually = false;
    public boolean mHasSelectedFiltersManually = false;
    private String mFavoriteId;
    private String mNomeFavorito;
    private boolean mIsFavorite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get main container and views for specificity
        mContainer = (FrameLayout) inflater.inflate(R.layout.search_fragment, null);
        mList = (AmazingListView) mContainer.findViewById(R.id.busca_list);
        mToolbar = mContainer.findViewById(R.id.busca_toolbar);
        mViewModeButton = (TwoStatesButton) mToolbar.findViewById(R.id.busca_viewmode);
        mFiltrosButton = (TwoStatesButton) mToolbar.findViewById(R.id.busca_filtros);
        mOrdenarButton = (TwoStatesButton) mToolbar.findViewById(R.id.busca_ordenar);
        mFavoritoButton = (TwoStatesButton) mToolbar.findViewById(R.id.busca_favorito);
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.busca_placeholder);
        mPlaceholder.prepare();
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);

        // Setup views
        mToolbar.setOnClickListener(this);
        mViewModeButton.setOnClickListener(this);
        mFiltrosButton.setOnClickListener(this);
        mOrdenarButton.setOnClickListener(this);
        mFavoritoButton.setOnClickListener(this);
        
        View progressBar = inflater.inflate(R.layout.progress_footer, null);
        mList.setLoadingView(progressBar);

        // List stuff
        if (mAdapter == null) {
            mAdapter = new SearchResultsAdapter(this);
        } else {
            // just in case the fragment hasn't been destroyed
            mAdapter.resetData();
        }
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Begin search of specified origin and params
        this.discernOriginAndParams();
        // History listings use their own provider and handler and have no paging. Every other
        // origin goes through the paged search.
        if (mOrigin != BuscaListagemOrigin.PRODUTO_HISTORICO) {
        	this.startSearch();
        } else {
        	this.getProdutoHistorico();
        }

        // Update action bar, if any
        this.setHasOptionsMenu(true);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
        
        return mContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disable the drawer indicator again after a short delay
        Runnable runnable = new Runnable() {
            public void run() {
                MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
            }
        };
        // The drawer indicator is disabled again 200 ms after resume, so this runs after the
        // current resume pass instead of inside it.
        new Handler().postDelayed(runnable, 200);
    }

    /** Reads the initialization arguments of this fragment
     * to define behavior and initial state of the search results list. */
    public void discernOriginAndParams() {
        Bundle extras = this.getArguments();
        // With no arguments, the defaults below resolve to a QUERY search with an empty query.
        if (extras == null) {
            extras = new Bundle();
        }
        
        // For extra-safety with a default origin and param
        Serializable tempObj = extras.getSerializable(EXTRAS_KEY_ORIGIN);
        if (tempObj == null) {
            tempObj = BuscaListagemOrigin.QUERY;
        }
        BuscaListagemOrigin origem = (BuscaListagemOrigin) tempObj;
        String query = extras.getString(EXTRAS_KEY_QUERY_OR_ID);
        if (query == null) {
            query = "";
        }
        
        Log.v(LOG_TAG, String.format("Origin: %s\nParam: '%s'", origem.toString(), query));
        // An empty query falls back to QUERY for every origin except these two. For example, a
        // COLECAO bundle with no id becomes a plain query search with an empty text.
        if (query.equals("") && origem != BuscaListagemOrigin.DEPARTAMENTO && origem != BuscaListagemOrigin.PRODUTO_HISTORICO) {
            origem = BuscaListagemOrigin.QUERY;
        }

        // Check if there's an order type dictated
        if (extras.containsKey(EXTRAS_KEY_SORTING_ORDER) && mOrdem == null) {
            mOrdem = BuscaRequest.BuscaOrdem.get(extras.getString(EXTRAS_KEY_SORTING_ORDER));
        }

        // In history mode the other toolbar buttons are hidden, so the view mode button is
        // centered. Otherwise it stays at the left.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewModeButton.getLayoutParams();
        if (origem == BuscaListagemOrigin.PRODUTO_HISTORICO) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        mViewModeButton.setLayoutParams(lp);

        // Set up query, title and sorting order for each origin
        switch (origem) {
        case QUERY:
            mQuery = query;
            mTitulo = mQuery;
            if (mOrdem == null) {
                mOrdem = new BuscaQueryRequest().getOrdemPadrao();
            } else if (mOrdem != new BuscaQueryRequest().getOrdemPadrao()) {
                mHasChangedOrderTypeManually = true;
            }
            break;
        case DEPARTAMENTO:
            mQuery = "";
            mTitulo = extras.getString(EXTRAS_KEY_TITLE);
            if (mOrdem == null) {
                mOrdem = new BuscaQueryRequest().getOrdemPadrao();
            } else if (mOrdem != new BuscaQueryRequest().getOrdemPadrao()) {
                mHasChangedOrderTypeManually = true;
            }
            // Create the department filter if no filter was applied before
            String[] params = query.split(":");
            BuscaQueryRequest tempReq = new BuscaQueryRequest();
            BuscaQueryRequest.BuscaFiltro filtroDept = tempReq.new BuscaFiltro(params[0], params[1]);
            // The filter is added only when the list is empty, so rebuilding the view does not add
            // the department filter twice. It also does not override filters the user has picked.
            if(mFiltrosAplicados.isEmpty()) {
                mFiltrosAplicados.add(filtroDept);
            }
            break;
        case COLECAO: 
            mOptionalId = query;
            if (mOrdem == null) {
                mOrdem = new BuscaColecaoRequest().getOrdemPadrao();
            } else if (mOrdem != new BuscaColecaoRequest().getOrdemPadrao()) {
                mHasChangedOrderTypeManually = true;
            }
            break;
        case FABRICANTE:
            mOptionalId = query;
            mTitulo = extras.getString(EXTRAS_KEY_TITLE);
            if (mOrdem == null) {
                mOrdem = new BuscaFabricanteRequest().getOrdemPadrao();
            } else if (mOrdem != new BuscaFabricanteRequest().getOrdemPadrao()) {
                mHasChangedOrderTypeManually = true;
            }
            break;
        case LOJISTA:
            mOptionalId = query;
            mTitulo = extras.getString(EXTRAS_KEY_TITLE);
            if (mOrdem == null) {
                mOrdem = new BuscaLojistaRequest().getOrdemPadrao();
            } else if (mOrdem != new BuscaLojistaRequest().getOrdemPadrao()) {
                mHasChangedOrderTypeManually = true;
            }
            break;
        case PRODUTO_HISTORICO:
            mTitulo = getResources().getString(R.string.search_product_history_title);
            mToolbar.setVisibility(View.VISIBLE);
            mOrdenarButton.setVisibility(View.GONE);
            mFavoritoButton.setVisibility(View.GONE);
            mFiltrosButton.setVisibility(View.GONE);
            break;
        }

        // Check for FAVORITO argument: its name overrides the title and its filters are used if none was applied
        // Presence of FAVORITO arg is the ONLY way mIsFavorite can be set to true 
        mNomeFavorito = null;
        if (extras.containsKey(EXTRAS_KEY_FAVORITE_ID)) {
            // This is the only place that sets mIsFavorite to true. Nothing in this class sets it
            // back to false.
            mIsFavorite = true;
            mFavoriteId = extras.getString(EXTRAS_KEY_FAVORITE_ID);
            if (extras.containsKey(EXTRAS_KEY_FAVORITE_NAME)) {
                mNomeFavorito = extras.getString(EXTRAS_KEY_FAVORITE_NAME);
                mTitulo = mNomeFavorito;
            }
            // Filters saved with a favorite are used only when none are already applied. The
            // filters flag is set only when parsing produced a list.
            if (extras.containsKey(EXTRAS_KEY_FILTERS_JSON) && mFiltrosAplicados.isEmpty()) {
                String jsonFiltros = extras.getString(EXTRAS_KEY_FILTERS_JSON);
                mFiltrosAplicados = FavoritoHelper.filtrosFromJson(jsonFiltros);
                if (mFiltrosAplicados != null) {
                    // Filters flag
                    mHasSelectedFiltersManually = true;
                }
            }
        }
        mOrigin = origem;
    }

    /** Fires the search request that will eventually populate the view.
     * This will also fetch and re-apply prices for all search results if possible. */   
    public void startSearch() {
        // Clear data and reset positions
        mAdapter.resetData();
        mList.scrollTo(0, 0);

        // Set filters and order buttons
        mFiltrosButton.setChecked(mHasSelectedFiltersManually);
        mOrdenarButton.setChecked(mHasChangedOrderTypeManually);
        mFavoritoButton.setChecked(mFavoriteId != null);

        // Start request
        this.performRequest(1);
    }
    
    private void getProdutoHistorico() {
    	ProdutoHistoricoProvider provider = new ProdutoHistoricoProvider(getActivity());
    	provider.getProductHistoryItems(this.historicoHandler(provider));
    }

    /** Fires a single search request for the next page.
     * @param page the page number to request. */
    public boolean performRequest(int page) {
        return performRequest(page, false);
    }

    private boolean performRequest(int page, boolean refresh) {
        boolean runningRequest = false;
        if (this.handleNetworkStatus()) {
            // This guard only blocks while the status is RESULTS_AND_LOADING, which is set only
            // when the list already holds items. A first-page request sets LOADING instead, so a
            // second call during an empty load is not held back here.
            if (mStatus == BuscaListagemStatus.RESULTS_AND_LOADING) {
                // Still processing last request
                Log.v(LOG_TAG, "Hold your horses, there's already a request in progress.");
            } else {
                // Prepare new request
                mRequest = this.createRequest(page);
                BuscaProvider provider = new BuscaProvider(getActivity());

                // Update UI
                this.updateStatus(mAdapter.getCount() > 0 ? BuscaListagemStatus.RESULTS_AND_LOADING
                                                          : BuscaListagemStatus.LOADING);
                provider.post(mRequest, refresh, this.buscaHandler(provider,page));
                runningRequest = true;
            }
        }
        return runningRequest;
    }

    /** Creates the request body of the current search.
     * @param page page number.
     * @return the request body. */
    private BuscaRequest createRequest(int page) {
        BuscaRequest req = null;
        // Pages after the first reuse the last request and change only its page number, so query,
        // filters and order stay those of page 1. Any change of filters or order goes through
        // startSearch with page 1, which builds a new request.
        if (page > 1 && mRequest != null) {
            mRequest.setPagina(page);
            req = mRequest;
        } else {
            switch (mOrigin) {
            case QUERY:
                req = new BuscaQueryRequest();
                break;
            case DEPARTAMENTO:
                req = new BuscaQueryRequest();
                break;
            case COLECAO:
                req = new BuscaColecaoRequest();
                ((BuscaColecaoRequest) req).setColecaoId(mOptionalId);
                break;
            case FABRICANTE:
                req = new BuscaFabricanteRequest();
                ((BuscaFabricanteRequest) req).setFabricanteId(mOptionalId);
                break;
            case LOJISTA:
                req = new BuscaLojistaRequest();
                ((BuscaLojistaRequest) req).setLojistaId(mOptionalId);
                break;
            default:
                break;
            }
            if (req instanceof BuscaQueryRequest) {
                ((BuscaQueryRequest) req).setQuery(mQuery);
                ((BuscaQueryRequest) req).setFiltros(mFiltrosAplicados);
            }
            if (req != null) {
                req.setRetornarImagens(true);
                // Consult order
                req.setOrdem(mOrdem);
                req.setPagina(page);
            }
        }
        return req;
    }

    /**
     * Every section is hidden first and then shown per state. The toolbar is visible only while
     * results are shown.
     */
    private void updateStatus(BuscaListagemStatus status) {
        mStatus = status;
        mList.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        switch (status) {
        case LOADING:
            mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
            break;
        case RESULTS:
            mList.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.VISIBLE);
            break;
        case RESULTS_AND_LOADING:
            mList.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.VISIBLE);
            break;
        case EMPTY:
            mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
            break;
        default:
            break;
        }
        // Update toolbar, action bar, etc.
        this.updateLayout();
    }

    private void updateLayout() {
        ActionBar ac = ((ActionBarActivity) this.getActivity()).getSupportActionBar();
        if (ac != null) {
            ac.setDisplayHomeAsUpEnabled(true);
            Resources res = this.getResources();
            // With a title, the count goes in the subtitle. Without one, the count becomes the
            // title and the subtitle is blanked.
            boolean hasTitle = mTitulo != null && !mTitulo.isEmpty();
            int nProdutos = mAdapter.totalResultados();
            if (nProdutos > 0) {
                // Action bar titles
                String strProdutos = res.getQuantityString(R.plurals.search_results_count,
                                                           nProdutos,
                                                           nProdutos);
                ac.setTitle(hasTitle ? mTitulo : strProdutos);
                ac.setSubtitle(hasTitle ? strProdutos : res.getString(R.string.null_str));
            } else {
                // Used when doing a successful search with 0 results
                ac.setTitle(hasTitle ? mTitulo : res.getString(R.string.action_bar_search));
                ac.setSubtitle(res.getString(R.string.null_str));
            }

            // Toggle view mode and filter buttons
            mViewModeButton.setChecked(mAdapter.getGalleryMode());
            // Filtering is offered only when there are results and the adapter has at least one
            // possible filter.
            boolean canFilter = nProdutos > 0 && mAdapter.filtrosPossiveis() != null && mAdapter.filtrosPossiveis().size() > 0;
            mFiltrosButton.setVisibility(canFilter ? View.VISIBLE : View.GONE);

            // Hide the navigation drawer indicator
            MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
        }
    }

    private boolean handleNetworkStatus() {
        boolean connected = MainActivity.isConnected();
        boolean zeroItems = mAdapter.getCount() == 0;
        if (!connected) {
            Log.w(LOG_TAG, "No network available");
            if (zeroItems) {
                this.updateStatus(BuscaListagemStatus.EMPTY);
                // The order matters here: updateStatus(EMPTY) shows the no-results state, and this
                // call then replaces it with the network error. Swapping the two would leave "no
                // results" on screen.
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
            } else {
                Log.w(LOG_TAG, "Couldn't fetch more products");
            }
        } else {
            // While connected, the list drops back to LOADING only when it holds no items.
            // Otherwise the existing results stay visible while more are fetched.
            mPlaceholder.setVisibility(View.GONE);
            if (zeroItems) {
                this.updateStatus(BuscaListagemStatus.LOADING);
            }
        }
        return connected;
    }

    private void fetchPrecos(Set<String> produtoIds) {
        PrecoRequest req = new PrecoRequest();
        req.setProdutoids(produtoIds);
        req.setMarketplace(false);
        PrecoProvider provider = new PrecoProvider(getActivity());
        provider.get(req, this.precosHandler(provider));
    }

    private void fetchAvaliacoes(Set<String> produtoIds) {
        BuscaAvaliacoesRequest req = new BuscaAvaliacoesRequest();
        req.setProdutoids(produtoIds);
        BuscaAvaliacoesProvider provider = new BuscaAvaliacoesProvider(getActivity());
        provider.get(req, this.avaliacoesHandler(provider));
    }

    /** Changes the search query. */
    public void setQuery(String query) {
        mQuery = query;
    }
    
    /** Changes the toolbar and action bar titles. */
    public void setTitulo(String titulo) { mTitulo = titulo; }

    /** Configures the action bar to display the cart and search buttons. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Display search box
        menu.findItem(R.id.action_bar_search).setVisible(true).setEnabled(true);

        // Display cart button
        menu.findItem(R.id.action_bar_cart).setVisible(true).setEnabled(true);
    }

    /** Helper method for creating a bundle to initialize a product search fragment with a text query.
     * @param query the query.
     * @return the bundle prepared for {@link #discernOriginAndParams()}. */
    public static Bundle queryBundle(String query) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SearchFragment.EXTRAS_KEY_ORIGIN, SearchFragment.BuscaListagemOrigin.QUERY);
        arguments.putString(SearchFragment.EXTRAS_KEY_QUERY_OR_ID, query);
        return arguments;
    }
    
    /** Helper method for creating a bundle to initialize a product search fragment with a started department path.
     * @param departamento the department to be searched. Both its name and search id must be available.
     * @return the bundle prepared for {@link #discernOriginAndParams()}. */
    public static Bundle departamentoBundle(DepartamentoResponse departamento) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SearchFragment.EXTRAS_KEY_ORIGIN, SearchFragment.BuscaListagemOrigin.DEPARTAMENTO);
        arguments.putString(SearchFragment.EXTRAS_KEY_QUERY_OR_ID, departamento.getBuscaid());
        arguments.putString(SearchFragment.EXTRAS_KEY_TITLE, departamento.getNome());
        return arguments;
    }
    
    /** Helper method for creating a bundle to initialize a product search fragment with a collection id.
     * @param colecaoId the collection id as {@link String}.
     * @return the bundle prepared for {@link #discernOriginAndParams()}. */
    public static Bundle colecaoBundle(String colecaoId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SearchFragment.EXTRAS_KEY_ORIGIN, SearchFragment.BuscaListagemOrigin.COLECAO);
        arguments.putString(SearchFragment.EXTRAS_KEY_QUERY_OR_ID, colecaoId);
        return arguments;
    }
    
    /** Helper method for creating a bundle to initialize a product search fragment with a manufacturer.
     * @param fabricante the manufacturer instance. Both its id and name must be available.
     * @return the bundle prepared for {@link #discernOriginAndParams()}. */
    public static Bundle fabricanteBundle(ProdutoDetalheResponse.Fabricante fabricante) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SearchFragment.EXTRAS_KEY_ORIGIN, SearchFragment.BuscaListagemOrigin.FABRICANTE);
        // The numeric manufacturer id is stored as a string, which is the form read back through
        // EXTRAS_KEY_QUERY_OR_ID.
        arguments.putString(SearchFragment.EXTRAS_KEY_QUERY_OR_ID, String.valueOf(fabricante.getFabricanteid()));
        arguments.putString(SearchFragment.EXTRAS_KEY_TITLE, fabricante.getNome());
        return arguments;
    }
    
    /** Helper method for creating a bundle to initialize a product search fragment with a retailer.
     * @param lojistaId the retailer's id.
     * @param lojistaName the retailer's name.
     * @return the bundle to initialize a product search fragment with a retailer (lojista). */
    public static Bundle lojistaBundle(String lojistaId, String lojistaName) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SearchFragment.EXTRAS_KEY_ORIGIN, SearchFragment.BuscaListagemOrigin.LOJISTA);
        arguments.putString(SearchFragment.EXTRAS_KEY_QUERY_OR_ID, lojistaId);
        arguments.putString(SearchFragment.EXTRAS_KEY_TITLE, lojistaName);
        return arguments;
    }
    
    /** Helper method that creates a bundle to initialize a {@link SearchFragment}
     * with a {@link BuscaListagemOrigin#PRODUTO_HISTORICO} origin.
     * @return the suitable bundle. */
    public static Bundle historicoBundle() {
    	Bundle arguments = new Bundle();
    	arguments.putSerializable(SearchFragment.EXTRAS_KEY_ORIGIN, SearchFragment.BuscaListagemOrigin.PRODUTO_HISTORICO);
    	return arguments;
    }
    
    /** Helper method for creating a bundle to initialize a product search fragment with search details from a favorito.
     * Filters, sorting option and search origin are copied to a newly created bundle.
     * @param favorito the saved favorito.
     * @return the bundle ready for usage on a new instance of {@link SearchFragment}. */
    public static Bundle favoritoBundle(FavoritosGETResponse.Favorito favorito) {
        // This stays null, and null is returned, when the restored search is none of the four
        // handled request types.
        Bundle argumentos = null;
        BuscaRequest busca = FavoritoHelper.restoreBusca(favorito);
        if (busca instanceof BuscaQueryRequest) {
            argumentos = queryBundle(((BuscaQueryRequest) busca).getQuery());
        } else if (busca instanceof BuscaColecaoRequest) {
            argumentos = colecaoBundle(((BuscaColecaoRequest) busca).getColecaoId());
        } else if (busca instanceof BuscaFabricanteRequest) {
            ProdutoDetalheResponse prod = new ProdutoDetalheResponse();
            ProdutoDetalheResponse.Fabricante fabricante = prod.new Fabricante();
            // The manufacturer id is stored as text but must parse as an int. Text that is not
            // numeric makes Integer.parseInt throw NumberFormatException.
            fabricante.setFabricanteid(Integer.parseInt(((BuscaFabricanteRequest) busca).getFabricanteId()));
            fabricante.setNome(favorito.getFavoritoNome());
            argumentos = fabricanteBundle(fabricante);
        } else if (busca instanceof BuscaLojistaRequest) {
            argumentos = lojistaBundle(((BuscaLojistaRequest) busca).getLojistaId(), favorito.getFavoritoNome());
        }
        if (argumentos != null) {
            argumentos.putString(SearchFragment.EXTRAS_KEY_FAVORITE_ID, favorito.getFavoritoId());
            // This order string is read back through BuscaOrdem.get in discernOriginAndParams.
            argumentos.putString(SearchFragment.EXTRAS_KEY_SORTING_ORDER, busca.getOrdem());
            argumentos.putString(SearchFragment.EXTRAS_KEY_FAVORITE_NAME, favorito.getFavoritoNome());
            List<BuscaFiltro> filtros = favorito.getFiltros();
            // The filters JSON is added only when there are filters. Without it,
            // discernOriginAndParams keeps whatever filters are already applied.
            if (filtros != null && !filtros.isEmpty()) {
                argumentos.putString(EXTRAS_KEY_FILTERS_JSON, FavoritoHelper.jsonFromFiltros(filtros));
            }
        }
        return argumentos;
    }
    
    /** Handles a tap on a product, creating a product detail and the navigation
     * arguments to display it. This creates {@link ProductDetailFragment#productIdBundle(String)}
     * or {@link ProductDetailFragment#skuBundle(String)} depending on the search origin. */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Create temp color for selecting list items
        AppTextView tv = (AppTextView) view.findViewById(R.id.item_titulo);
        if (tv != null) {
            // The title is tinted to give tap feedback, since the row is about to be replaced by
            // the detail screen.
            tv.setTextColor(tv.getContext().getResources().getColor(R.color.color_busca_list_cell_titulo_pressed));
        }
        
        // Store the last page and prepare fragment
        mLastPageBeforeProductDetail = mAdapter.page;
        Fragment productDetailFragment = new ProductDetailFragment();
        // History items are opened by SKU. All other origins open by product id.
        if (mOrigin != BuscaListagemOrigin.PRODUTO_HISTORICO) {
        	productDetailFragment.setArguments(ProductDetailFragment.productIdBundle(((BuscaResponse.ProdutoDetalheBusca) mAdapter.getItem(position)).getProdutoid()));
        } else {
        	productDetailFragment.setArguments(ProductDetailFragment.skuBundle(((BuscaResponse.ProdutoDetalheBusca) mAdapter.getItem(position)).getProdutosku()));
        }
        
        // Replace the content of current detail view
        FragmentTransaction fm = this.getActivity().getSupportFragmentManager().beginTransaction();
        fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The transaction is added to the back stack so that Back returns to this fragment and
        // rebuilds its view.
        fm.replace(R.id.content_container, productDetailFragment, "ProductDetailFragment")
          .addToBackStack(null)
          .commit();
    }

    @Override
    public void onClick(View v) {
        Button btn = null;
        if (v instanceof Button) {
            btn = (Button) v;
        }
        // Only Button views are dispatched. Any other clicked view is ignored.
        if (btn != null) {
            if (btn.equals(mViewModeButton)) {
                this.onViewModeTapped(v);
            } else if (btn.equals(mFiltrosButton)) {
                this.onFiltrosTapped(v);
            } else if (btn.equals(mOrdenarButton)) {
                this.onOrdenarTapped(v);
            } else if (btn.equals(mFavoritoButton)) {
                this.onFavoritoTapped(v);
            }
        }
    }

    /** Defines what happens when the view mode button is tapped. */
    public void onViewModeTapped(View v) {
        // mGridViewMode is a Boolean, so this unboxes and re-boxes it. It starts as false, meaning
        // list mode.
        mGridViewMode = !mGridViewMode;
        mViewModeButton.setChecked(mGridViewMode);
        Log.v(LOG_TAG, String.format("Switch view mode: now %s", mGridViewMode.toString()));
        mAdapter.viewModeChanged(mGridViewMode);
    }

    /** Defines what happens when the filters button is tapped. */
    public void onFiltrosTapped(View v) {
    	FiltrosDialog filtrosDialog = new FiltrosDialog(getActivity(),
                this,
                mAdapter.filtrosPossiveis(),
                mFiltrosAplicados);
		filtrosDialog.show();
		Window window = filtrosDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
    }

    /** Defines what happens when the order button is tapped. */
    public void onOrdenarTapped(View v) {
    	// This relies on mRequest, which is set by performRequest. The order choices depend on the
    	// type of the current request.
    	BuscaRequest.BuscaOrdem[] ordensPossiveis = mRequest.getOrdensPossiveis();
    	OrdenarDialog ordenarDialog = new OrdenarDialog(getActivity(), SearchFragment.this, ordensPossiveis, mOrdem);
        ordenarDialog.show();
        Window window = ordenarDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }
    
    /** Defines what happens when the favoritos button is tapped:<br/>
     * It deletes the current saved favorite, if any; or<br/>
     * Requests to create a new one with a suggested name based on the favorite name, mTitulo or
     * mQuery - the result of the request is handled in favoritoHandler. */
    public void onFavoritoTapped(View v) {
    	if (!SecurityService.getInstance().isLogged()) {
    		Toast.makeText(getActivity(), getResources().getString(R.string.search_favorites_not_logged), Toast.LENGTH_SHORT).show();
    	} else if (mFavoriteId != null) {
    		FavoritosProvider provider = new FavoritosProvider(getActivity());
    		provider.delete(new FavoritoDELETERequest(mFavoriteId), this.favoritoHandler(provider, mFavoriteId));
    		// The favorite state is cleared right away, without waiting for the delete response.
    		// favoritoHandler restores it if the request fails.
    		this.clearFavorito();
    	} else {
    		FavoritoDialog dialog = new FavoritoDialog();
    		dialog.show(getFragmentManager(), FavoritoDialog.class.getSimpleName());
    		dialog.setDialogListener(this);
    		String suggestion;
    		if (mNomeFavorito != null && !mNomeFavorito.isEmpty()) {
    		    suggestion = mNomeFavorito;
    		} else if (mTitulo != null && !mTitulo.isEmpty()) {
    			suggestion = mTitulo;
    		} else if (mQuery != null && !mQuery.isEmpty()) {
    			suggestion = mQuery;
    		} else {
    			suggestion = "";
    		}
    		dialog.setSuggestion(suggestion);
    	}
    }
    
    private ResourceParserHandler favoritoHandler(final FavoritosProvider provider, final String favoritoId) {
    	// A non-empty id means the request was a delete. The add path passes mFavoriteId, which
    	// onFavoritoTapped only reaches while it is null, so adds are seen as non-delete.
    	final boolean deletar = (favoritoId != null && !favoritoId.isEmpty());
    	return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
    		public void onSuccess(Object resource) {
    			Log.v(LOG_TAG, "FAVORITO response: " + resource);
    			if (!deletar) {
    				mFavoriteId = provider.getParsedId(resource);
    			}
    		}
    		// The button and id were changed before the response arrived. On failure the deleted
    		// id is restored and the button is toggled back to its previous state.
    		public void onFailure(String raw) {
    			if (deletar) {
    				mFavoriteId = favoritoId;
    			}
    			mFavoritoButton.toggle();
    			int msgId = deletar ? R.string.search_unfavorite_failure : R.string.search_favorite_failure;
    			Toast.makeText(getActivity(), getResources().getString(msgId), Toast.LENGTH_LONG).show();
    		}
    	};
    }
    
    private ResourceParserHandler historicoHandler(final ProdutoHistoricoProvider provider) {
    	return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			public void onSuccess(Object resource) {
				ProdutoDetalheBusca[] produtos = provider.getParsedObject(resource);
				BuscaResponse producedResponse = new BuscaResponse();
				producedResponse.setFiltros(null);
				producedResponse.setSugestoes(null);
				// The history endpoint returns a plain array. It is wrapped in a BuscaResponse
				// with the total set to the array length, so the adapter can handle it the same
				// way as a search result.
				producedResponse.setTotal(produtos.length);
				producedResponse.setNomeColecao(null);
				producedResponse.setNomeLojista(null);
				producedResponse.setBuscarelacionada(null);
				producedResponse.setProdutos(new ArrayList<ProdutoDetalheBusca>(Arrays.asList(produtos)));
				mAdapter.updateBuscaResponse(producedResponse);
				updateStatus((mAdapter.getCount() > 0) ? BuscaListagemStatus.RESULTS : BuscaListagemStatus.EMPTY);
				
				// Fetch prices and ratings for results
                Set<String> produtoIds = new HashSet<String>();
                // Items without a product id are left out of the price and rating lookup. If every
                // id is null, no request is made.
                for (ProdutoDetalheBusca produto : produtos) {
                    // A null product id would otherwise be added to the set sent to the price and
                    // rating providers.
                    if (produto.getProdutoid() != null)
                        produtoIds.add(produto.getProdutoid());
                }
                if (produtoIds.size() > 0) {
                    // Prices and ratings are requested separately, and each handler updates the
                    // adapter when its own response arrives.
                    fetchPrecos(produtoIds);
                    fetchAvaliacoes(produtoIds);
                }
			}

			public void onFailure(String raw) {
				Log.w(LOG_TAG, String.format("History fetch failed. %s", raw));
				updateStatus((mAdapter.getCount() > 0) ? BuscaListagemStatus.RESULTS : BuscaListagemStatus.EMPTY);
			}
		};
    }
    
    private ResourceParserHandler buscaHandler(final BuscaProvider provider, final int page) {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            public void onSuccess(Object resource) {
                BuscaResponse response = provider.getParsedObject(resource);
                
                // Saving to search history
                if (page == 1 && mOrigin == BuscaListagemOrigin.QUERY && response.getTotal() > 0 && !mIsFavorite) {
                	BuscaHistoricoProvider hp = new BuscaHistoricoProvider(getActivity());
                	hp.saveSearchedQuery(mQuery);
                }
                
                // Store and parse content
                mAdapter.updateBuscaResponse(response);
                updateStatus((mAdapter.getCount() > 0) ? BuscaListagemStatus.RESULTS : BuscaListagemStatus.EMPTY);

                // Fetch prices and ratings for results
                if (mStatus == BuscaListagemStatus.RESULTS) {
                    Set<String> produtoIds = new HashSet<String>();
                    for (ProdutoDetalheBusca produto : response.getProdutos()) {
                        produtoIds.add(produto.getProdutoid());
                    }
                    if (produtoIds.size() > 0) {
                        fetchPrecos(produtoIds);
                        fetchAvaliacoes(produtoIds);
                    }
                }

                // If user had been browsing a product item, auto-request next pages up to the page he was on
                if (mAdapter.page < mLastPageBeforeProductDetail) {
                    performRequest(++mAdapter.page);
                }
            }

            public void onFailure(String raw) {
                Log.w(LOG_TAG, String.format("Search failed. %s", raw));
                updateStatus((mAdapter.getCount() > 0) ? BuscaListagemStatus.RESULTS : BuscaListagemStatus.EMPTY);
            }
        };
    }
    
    private ResourceParserHandler precosHandler(final PrecoProvider provider) {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            public void onSuccess(Object resource) {
                // The flag is also set on failure, in onFailure, so cells stop showing the price
                // placeholder even when no prices arrive.
                mAdapter.mIsPricesFetched = true;
                mAdapter.updatePrecosResponse(provider.getParsedObject(resource));
            }
            
            public void onFailure(String raw) {
                Toast.makeText(getActivity(), getResources().getString(R.string.search_prices_error), Toast.LENGTH_SHORT).show();
                // Refresh to remove the placeholder text in price field
                mAdapter.mIsPricesFetched = true;
                mAdapter.notifyDataSetChanged();
            }
        };
    };
    
    private ResourceParserHandler avaliacoesHandler(final BuscaAvaliacoesProvider provider) {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            public void onSuccess(Object resource) {
                mAdapter.updateAvaliacoesResponse(provider.getParsedObject(resource));
            }
            
            public void onFailure(String raw) {
                Log.w(LOG_TAG, String.format("Ratings fetch failed. %s", raw));
            }
        };
    }

    private enum BuscaListagemStatus {
        LOADING, RESULTS, RESULTS_AND_LOADING, EMPTY;
    }

    public enum BuscaListagemOrigin {
        QUERY, DEPARTAMENTO, COLECAO, FABRICANTE, LOJISTA, PRODUTO_HISTORICO
    }

    @Override
    public void retry() {
        Log.v(LOG_TAG, "Retry search");
        // A retry restarts from page 1 and clears the current list.
        this.startSearch();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof FiltrosDialog) {
            Log.v(LOG_TAG, "Filtros dialog dismissed");
        } else if (dialog instanceof OrdenarDialog) {
            Log.v(LOG_TAG, "Ordenar dialog dismissed");
        } else if (dialog instanceof FavoritoDialog) {
            Log.v(LOG_TAG, "Favorito dialog dismissed");
        }
    }

    @Override
    public void onFiltrosOk(List<BuscaFiltro> aplicados) {
        Log.v(LOG_TAG, "Filtros dialog applied: " + aplicados.size());
        mFiltrosAplicados = aplicados;
        mHasSelectedFiltersManually = true;
        // Once the filters change, the results no longer match the saved favorite, so the favorite
        // state is cleared.
        this.clearFavorito();
        this.startSearch();
    }

    @Override
    public void onOrdemPicked(BuscaRequest.BuscaOrdem ordem) {
        mOrdem = ordem;
        mHasChangedOrderTypeManually = true;
        // Once the order changes, the results no longer match the saved favorite, so the favorite
        // state is cleared.
        this.clearFavorito();
        this.startSearch();
    }

    @Override
    public void onAddFavoritoClicked(String nome) {
        // The favorite is built from the last request sent, so it captures that request's query or
        // id, filters and order.
        FavoritoPOSTRequest req = FavoritoHelper.createFavorito(mRequest, nome);
        FavoritosProvider provider = new FavoritosProvider(getActivity());
        // The button is checked before the response arrives. The id is filled in only on success,
        // and a failure toggles the button off again.
        mFavoritoButton.setChecked(true);
        provider.post(req, this.favoritoHandler(provider, mFavoriteId));
    }

    private void clearFavorito() {
        mFavoritoButton.setChecked(false);
        mFavoriteId = null;
    }
}
