package com.ixnovo.extra.productdetail.reviews;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.AvaliacaoResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.InfoFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows one review of one product; everything it displays comes from the arguments built by
 * bundleAvaliacao, and the topics appear in the order addTopics adds them.
 */
public class ProductReviewDetailsFragment extends InfoFragment {

	// Log cat tag
	private static final String LOG_TAG = ProductReviewDetailsFragment.class
			.getSimpleName();
	// Extras
	private static final String EXTRAS_AVALIACAO_TITULO = "ava_titulo";
	private static final String EXTRAS_AVALIACAO_DATA = "ava_data";
	private static final String EXTRAS_AVALIACAO_NOTA = "ava_nota";
	private static final String EXTRAS_AVALIACAO_PROS = "ava_pros";
	private static final String EXTRAS_AVALIACAO_CONTRAS = "ava_contras";
	private static final String EXTRAS_AVALIACAO_MELHORES_USOS = "ava_m_usos";
	private static final String EXTRAS_AVALIACAO_COMENTARIOS_SERVICO = "ava_coment_serv";
	private static final String EXTRAS_AVALIACAO_COMENTARIOS_PRODUTO = "ava_coment_prod";
	private static final String EXTRAS_PRODUTO_NOME = "prod_nome";
	private static final String EXTRAS_PRODUTO_IMAGEM = "prod_img";
	// Layout
	LayoutInflater mInflater;
	TextView mSummary;
	LinearLayout mTopicsList;
	/**
	 * Index for the next topic inside mTopicsList; it advances only when a view is actually added,
	 * so the topics stay contiguous and keep their call order.
	 */
	int topicCount = 0;

	// Values
	private String mAvaTitulo;
	private Date mAvaData;
	private int mAvaNota;
	private List<String> mAvaPros;
	private List<String> mAvaContras;
	private List<String> mAvaMelhoresUsos;
	private String mComentProduto;
	private String mComentServico;
	private String mProdutoImagemUrl;
	private String mProdutoNome;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The super call comes first; mInfoContainer and mInfoHeader are only used after it.
		View layout = super.onCreateView(inflater, container,
				savedInstanceState);
		// Since this class is not using tabs to display its contents, we do not
		// need it
		super.allowTabs(false);
		/*
		 * Inflate the topics container that will be placed inside the
		 * container of InfoFragment.
		 */
		mInflater = inflater;
		// Not attached here, because the container is added by hand below; the parent only
		// supplies layout params.
		LinearLayout topicsCont = (LinearLayout) mInflater.inflate(
				R.layout.topics_container, container, false);
		// Access views on which to set the desired information
		mSummary = (TextView) topicsCont.findViewById(R.id.topics_summary);
		mTopicsList = (LinearLayout) topicsCont.findViewById(R.id.topics_list);
		topicCount = 0;
		// Add the container we just inflated to InfoFragment
		mInfoContainer.removeAllViews();
		mInfoContainer.addView(topicsCont);

		// Parse arguments
		parseBundle();

		// Setup Header
		mInfoHeader.setImageUrl(mProdutoImagemUrl);
		mInfoHeader.setTitle(mProdutoNome);

		// Setup body
		mSummary.setText(mAvaTitulo);
		addTopics();
		return layout;
	}

	/**
	 * Add the topics inside the review that will be displayed by topic
	 * template.
	 */
	private void addTopics() {
		// Each list or comment that is null or empty is replaced by a "missing" resource string,
		// so none of the five text topics is ever skipped by addTopic's null check.
		Resources res = getResources();
		// Fill out the blanks of positive, negative, etc.
		String pros;
		if (mAvaPros == null || mAvaPros.isEmpty())
			pros = res.getString(R.string.product_review_missing_pros);
		else
			pros = stringFromList(mAvaPros);

		String cons;
		if (mAvaContras == null || mAvaContras.isEmpty())
			cons = res.getString(R.string.product_review_missing_cons);
		else
			cons = stringFromList(mAvaContras);

		String uses;
		if (mAvaMelhoresUsos == null || mAvaMelhoresUsos.isEmpty())
			uses = res.getString(R.string.product_review_missing_uses);
		else
			uses = stringFromList(mAvaMelhoresUsos);

		String commProd;
		if (mComentProduto == null || mComentProduto.isEmpty())
			commProd = res
					.getString(R.string.product_review_missing_comment_product);
		else
			commProd = mComentProduto;

		String commServ;
		if (mComentServico == null || mComentServico.isEmpty())
			commServ = res
					.getString(R.string.product_review_missing_comment_service);
		else
			commServ = mComentServico;

		// Convert date to readable format
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());

		/*
		 * Call each topic individually. Topics are the review date and rating,
		 * positive/negative reviews (pros and cons), best ways to use the
		 * product, product specific comments, service specific comments.
		 */
		addTopic(res.getString(R.string.product_review_made_on),
				mAvaData != null ? sdf.format(mAvaData) : "", mAvaNota);
		// Display order equals call order, since each topic is inserted at topicCount.
		addTopic(res.getString(R.string.product_review_pros), pros);
		addTopic(res.getString(R.string.product_review_cons), cons);
		addTopic(res.getString(R.string.product_review_uses), uses);
		addTopic(res.getString(R.string.product_review_comment_product),
				commProd);
		addTopic(res.getString(R.string.product_review_comment_service),
				commServ);
	}

	/**
	 * Creates a bundle containing a {@link ProdutoDetalheResponse} and a
	 * {@link AvaliacaoResponse.AvaliacaoProduto}.
	 * 
	 * @param produto
	 *            to be saved.
	 * @param avaliacao
	 *            to be saved.
	 * @return the bundle containing {@code produto} and {@code avaliacao}.
	 */
	public static Bundle bundleAvaliacao(ProdutoDetalheResponse produto,
			AvaliacaoResponse.AvaliacaoProduto avaliacao) {
		// Keys here must match those read in parseBundle. The casts need the getters to return
		// ArrayList instances or null, otherwise a ClassCastException is thrown, and
		// getComentarios() must not be null.
		Bundle localBundle = new Bundle();
		// Produto
		localBundle.putString(EXTRAS_PRODUTO_NOME, produto.getNome());
		localBundle.putString(EXTRAS_PRODUTO_IMAGEM, produto.getImagemmediaurl());
		// Avaliacao
		localBundle.putString(EXTRAS_AVALIACAO_TITULO, avaliacao.getTitulo());
		// Stored as Serializable and cast back to Date in parseBundle, so the value must be a Date
		// or null.
		localBundle.putSerializable(EXTRAS_AVALIACAO_DATA, avaliacao.getDatacriacao());
		localBundle.putInt(EXTRAS_AVALIACAO_NOTA, avaliacao.getNota());
		localBundle.putStringArrayList(EXTRAS_AVALIACAO_PROS, (ArrayList<String>) avaliacao.getPros());
		localBundle.putStringArrayList(EXTRAS_AVALIACAO_CONTRAS,(ArrayList<String>) avaliacao.getContras());
		localBundle.putStringArrayList(EXTRAS_AVALIACAO_MELHORES_USOS, (ArrayList<String>) avaliacao.getMelhoresusos());
		localBundle.putString(EXTRAS_AVALIACAO_COMENTARIOS_PRODUTO, avaliacao.getComentarios().getProduto());
		localBundle.putString(EXTRAS_AVALIACAO_COMENTARIOS_SERVICO, avaliacao.getComentarios().getServico());
		return localBundle;
	}

	/**
	 * Parses the arguments bundle to restore the attributes.
	 */
	private void parseBundle() {
		// Missing arguments are only logged; the fields are left unchanged.
		Bundle localBundle = getArguments();
		if (localBundle == null)
			Log.e(LOG_TAG,
					"You must set the arguments before calling this fragment!");
		else {
			mProdutoNome = localBundle.getString(EXTRAS_PRODUTO_NOME);
			mProdutoImagemUrl = localBundle.getString(EXTRAS_PRODUTO_IMAGEM);
			mAvaTitulo = localBundle.getString(EXTRAS_AVALIACAO_TITULO);
			mAvaData = (Date) localBundle.getSerializable(EXTRAS_AVALIACAO_DATA);
			// getInt yields 0 when the key is absent.
			mAvaNota = localBundle.getInt(EXTRAS_AVALIACAO_NOTA);
			mAvaPros = localBundle.getStringArrayList(EXTRAS_AVALIACAO_PROS);
			mAvaContras = localBundle.getStringArrayList(EXTRAS_AVALIACAO_CONTRAS);
			mAvaMelhoresUsos = localBundle.getStringArrayList(EXTRAS_AVALIACAO_MELHORES_USOS);
			mComentProduto = localBundle.getString(EXTRAS_AVALIACAO_COMENTARIOS_PRODUTO);
			mComentServico = localBundle.getString(EXTRAS_AVALIACAO_COMENTARIOS_SERVICO);
		}
	}

	// <--------------------| Setup views - Generalize for all topics |---------->
	/**
	 * Create the topic and add it to the topics list. If neither
	 * {@code title} nor {@code values} is null, then it's created, else
	 * <code>null</code> is returned.
	 * 
	 * @param title
	 *            of the topic. Cannot be null.
	 * @param values
	 *            of the topic. Cannot be null.
	 * @return LinearLayout respective to the topic, or <code>null</code>, if
	 *         any provided argument was null.
	 */
	private LinearLayout addTopic(String title, String values) {
		// Returns null and adds nothing when title or values is null; topicCount is left unchanged
		// in that case.
		LinearLayout topic = null;
		if (title != null && values != null) {
			// Create and build the View for this topic and return it.
			topic = (LinearLayout) mInflater.inflate(R.layout.topic_item,
					mTopicsList, false);
			TextView topicTitle = (TextView) topic
					.findViewById(R.id.topic_title);
			TextView topicValues = (TextView) topic
					.findViewById(R.id.topic_values);
			topicTitle.setText(title);
			topicValues.setText(values);
			// Add the topic to the list
			mTopicsList.addView(topic, topicCount);
			// Increment count
			topicCount++;
		}
		return topic;
	}

	/**
	 * Create the topic and add it to the topics list, showing a rating. If
	 * neither {@code title} nor {@code values} is null, then it's created,
	 * else <code>null</code> is returned.
	 * 
	 * @param title
	 *            of the topic. Cannot be null.
	 * @param values
	 *            of the topic. Cannot be null.
	 * @param note
	 *            rating for the topic.
	 * @return LinearLayout respective to the topic, or <code>null</code>, if
	 *         any provided argument was null.
	 */
	private LinearLayout addTopic(String title, String values, float note) {
		// The rating bar is made visible only through this overload; the other topics keep the
		// visibility the topic_item layout declares.
		LinearLayout topic = addTopic(title, values);
		if (topic != null) {
			RatingBar review = (RatingBar) topic
					.findViewById(R.id.topic_rating);
			review.setVisibility(View.VISIBLE);
			// mAvaNota is an int, widened to float by the call.
			review.setRating(note);
		}
		return topic;
	}

	/**
	 * Returns a string joining the elements of the provided {@code list},
	 * separated by line breaks.
	 * 
	 * @param list
	 *            to load the string from.
	 * @return String from list elements, or <code>null</code> if the list is
	 *         null.
	 */
	private String stringFromList(List<String> list) {
		String listString;
		if (list == null)
			listString = null;
		else {
			// Joins with "\n" between elements and none at the end, e.g. ["a", "b", "c"] gives
			// "a\nb\nc"; an empty list gives "". Elements must not be null, because concat(null)
			// throws NullPointerException.
			listString = "";
			for (int i = 0; i < list.size(); i++) {
				listString = listString.concat((list.get(i)));
				if (i < list.size() - 1)
					listString = listString.concat("\n");
			}
		}
		return listString;
	}
}
