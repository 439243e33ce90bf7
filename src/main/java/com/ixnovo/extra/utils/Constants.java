package com.ixnovo.extra.utils;

import android.content.res.Resources;

import br.com.zenravio.models.providers.request.busca.BuscaRequest.BuscaOrdem;

import com.ixnovo.extra.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * App settings: the servers it talks to, the ids and keys of the outside services, and the payment
 * ids the checkout knows. The servers are the replacements that run on this machine; keys and
 * tokens are placeholders.
 */
public final class Constants {

	private Constants() {
	}

	// Store API (MainActivity copies these into the models library's Constants)
	public static final String SERVER_URL = "http://127.0.0.1:18080";
	public static final String SERVER_SECURE_URL = "http://127.0.0.1:18080";
	public static final String SERVER_PLATAFORMA_ID = "2";

	// TQ push and analytics
	public static final String SA_APP_HOST = "http://127.0.0.1:18080/tq";
	public static final String SA_APP_KEY = "placeholder-tq-app-key";

	public static final String GCM_SENDER_ID = "000000000000";
	public static final String ARCGIS_CLIENT_ID = "placeholder-arcgis-client-id";
	public static final String NEW_RELIC_TOKEN = "placeholder-new-relic-token";
	public static final boolean ENABLE_HOCKEYAPP = false;

	/**
	 * Payment form ids (formapagamentoid) of the cards, as strings; the store API replacement
	 * answers with the same ids.
	 */
	public enum PaymentType {
		CREDITO_VISA("2"),
		CREDITO_MASTERCARD("3"),
		CREDITO_AMEX("4"),
		CREDITO_DINERS("5"),
		CREDITO_AURA("6"),
		EXTRA_LOJA("7"),
		CREDITO_CARTAO_ELO("8"),
		CREDITO_HIPERCARD("9"),
		EXTRA_VISA("10"),
		EXTRA_MASTERCARD("11"),
		EXTRA_LOJA_MASTERCARD("12"),
		GRUPO_PAOACUCAR("13"),
		PONTOFRIO_ITAUCARD("14"),
		PONTOFRIO_LOJA("15"),
		PONTOFRIO_MASTERCARD("16");

		private final String id;

		PaymentType(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * The store-issued cards: a card request with one of these ids goes with flagCdc set.
	 */
	public static final String[] CARTOES_NOVA = {
			PaymentType.EXTRA_LOJA.getId(),
			PaymentType.EXTRA_LOJA_MASTERCARD.getId(),
			PaymentType.PONTOFRIO_LOJA.getId()
	};

	/**
	 * The name shown for each search order.
	 */
	public static Map<BuscaOrdem, String> nomeOrdenacoes(Resources resources) {
		Map<BuscaOrdem, String> nomes = new EnumMap<BuscaOrdem, String>(BuscaOrdem.class);
		nomes.put(BuscaOrdem.POPULARIDADE, resources.getString(R.string.busca_ordem_popularidade));
		nomes.put(BuscaOrdem.MENOR_PRECO, resources.getString(R.string.busca_ordem_menor_preco));
		nomes.put(BuscaOrdem.MAIOR_PRECO, resources.getString(R.string.busca_ordem_maior_preco));
		nomes.put(BuscaOrdem.RELEVANCIA, resources.getString(R.string.busca_ordem_relevancia));
		nomes.put(BuscaOrdem.ALFABETICA, resources.getString(R.string.busca_ordem_alfabetica));
		nomes.put(BuscaOrdem.ALFABETICA_DECRESCENTE, resources.getString(R.string.busca_ordem_alfabetica_decrescente));
		return nomes;
	}
}
