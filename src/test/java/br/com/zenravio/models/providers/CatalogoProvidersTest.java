package br.com.zenravio.models.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.zenravio.models.providers.request.AvaliacaoGETRequest;
import br.com.zenravio.models.providers.request.AvaliacaoPOSTRequest;
import br.com.zenravio.models.providers.request.BannerRequest;
import br.com.zenravio.models.providers.request.BuscaAvaliacoesRequest;
import br.com.zenravio.models.providers.request.DepartamentoRequest;
import br.com.zenravio.models.providers.request.FAQCategoriasRequest;
import br.com.zenravio.models.providers.request.FAQPerguntasRequest;
import br.com.zenravio.models.providers.request.FornecedorRequest;
import br.com.zenravio.models.providers.request.FreteRequest;
import br.com.zenravio.models.providers.request.FretesRequest;
import br.com.zenravio.models.providers.request.LojistaDetalheRequest;
import br.com.zenravio.models.providers.request.PrecoRequest;
import br.com.zenravio.models.providers.request.ProdutoDetalheRequest;
import br.com.zenravio.models.providers.request.ProdutosPromovidosRequest;
import br.com.zenravio.models.providers.request.StatelessEmailRequest;
import br.com.zenravio.models.providers.request.busca.AutoCompleteRequest;
import br.com.zenravio.models.providers.request.busca.BuscaLojistaRequest;
import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.providers.response.FreteResponse;
import br.com.zenravio.models.providers.response.LojasResponse;
import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Catalogue providers against the store API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoProvidersTest extends StoreApiTestBase {

	@Test
	public void homeAndDepartments() throws Exception {
		BannerProvider banners = new BannerProvider(context);
		assertEquals("c1", banners.getParsedObject(ok(h -> banners.get(new BannerRequest(), h))).get(0).getColecao());
		ProdutosPromovidosProvider promo = new ProdutosPromovidosProvider(context);
		assertEquals("1001", promo.getParsedObject(ok(h -> promo.get(new ProdutosPromovidosRequest(), h))).getProdutospromovidos().get(0).getProdutoid());
		DepartamentoProvider deps = new DepartamentoProvider(context);
		DepartamentoRequest req = new DepartamentoRequest();
		req.setRpp(0);
		assertEquals(4, deps.getParsedObject(ok(h -> deps.get(req, h))).length);
		req.setDepartamentopaiid("d1");
		assertEquals("TV e Vídeo", deps.getParsedObject(ok(h -> deps.get(req, h)))[0].getNome());
	}

	@Test
	public void searchFiltersSortsAndCompletes() throws Exception {
		BuscaProvider busca = new BuscaProvider(context);
		BuscaQueryRequest q = new BuscaQueryRequest();
		q.setQuery("notebook");
		q.setOrdem("maiorpreco");
		BuscaResponse r = busca.getParsedObject(ok(h -> busca.post(q, true, h)));
		assertEquals(2, r.getTotal());
		assertEquals("1006", r.getProdutos().get(0).getProdutoid());
		q.setFiltros(Collections.singletonList(q.new BuscaFiltro("fabricante", "1")));
		assertEquals("1005", busca.getParsedObject(ok(h -> busca.post(q, true, h))).getProdutos().get(0).getProdutoid());
		BuscaLojistaRequest l = new BuscaLojistaRequest();
		l.setLojistaId("3");
		assertEquals("Mega Ponto Digital", busca.getParsedObject(ok(h -> busca.post(l, true, h))).getNomeLojista());
		AutoCompleteProvider auto = new AutoCompleteProvider(context);
		assertTrue(auto.getParsedObject(ok(h -> auto.get(new AutoCompleteRequest("note"), h))).getResults().contains("Notebooks"));
		BuscaAvaliacoesProvider notas = new BuscaAvaliacoesProvider(context);
		BuscaAvaliacoesRequest n = new BuscaAvaliacoesRequest();
		n.setProdutoids(new HashSet<String>(Collections.singletonList("1001")));
		assertEquals(4.5f, notas.getParsedObject(ok(h -> notas.get(n, h))).getAvaliacoes()[0].getMedia(), 0.01);
	}

	@Test
	public void productPricesAndFreight() throws Exception {
		ProdutoDetalheProvider det = new ProdutoDetalheProvider(context);
		ProdutoDetalheRequest d = new ProdutoDetalheRequest();
		d.setProdutoid("1001");
		ProdutoDetalheResponse p = det.getParsedObject(ok(h -> det.get(d, h)));
		assertEquals("Vexa", p.getFabricante().getNome());
		assertEquals(3, p.getSkus().get(0).getGarantias().size());
		PrecoProvider precos = new PrecoProvider(context);
		PrecoRequest pr = new PrecoRequest();
		pr.setSkus(new HashSet<String>(Arrays.asList("100402", "101202")));
		pr.setMarketplace(true);
		PrecoResponse[] ps = precos.getParsedObject(ok(h -> precos.get(pr, h)));
		PrecoResponse branco = ps[0].getSku() == 100402 ? ps[0] : ps[1], esgotado = ps[0] == branco ? ps[1] : ps[0];
		assertEquals("Mega Ponto Digital", branco.getLojistaselecionado().getNome());
		assertEquals(2, branco.getLojistas().size());
		assertFalse(esgotado.isDisponivel());
		FreteProvider frete = new FreteProvider(context);
		FreteRequest f = new FreteRequest();
		f.setSku("100101");
		f.setLojistaid("2");
		f.setCep("01310-100");
		FreteResponse fr = frete.getFreteResponseParsedObject(ok(h -> frete.getOne(f, h)));
		assertEquals(9.9f + 1.2f * 14.5f, fr.getValorfrete(), 0.01);
		assertEquals(4, fr.getPrazofrete());
		f.setCep("123");
		assertEquals("CEP inválido", frete.getFreteResponseParsedObject(ok(h -> frete.getOne(f, h))).getMensagemerro());
		FretesRequest fs = new FretesRequest();
		fs.setSku("100101");
		fs.setLojistasid(new String[] { "1", "2" });
		fs.setCep("22040002");
		FreteResponse[] todos = frete.getFretesResponseParsedObject(ok(h -> frete.getAll(fs, h)));
		assertEquals(0f, todos[0].getValorfrete(), 0.001);
		assertEquals(2, todos[1].getLojistaid());
	}

	@Test
	public void reviewsAreListedAndKept() throws Exception {
		AvaliacaoProvider av = new AvaliacaoProvider(context);
		AvaliacaoPOSTRequest nova = new AvaliacaoPOSTRequest();
		nova.setProdutoid("1003");
		nova.setTitulo("Som forte");
		nova.setNota(0);
		assertEquals("A nota deve ser de 1 a 5", fail(h -> av.post(nova, h)));
		nova.setNota(4);
		ok(h -> av.post(nova, h));
		AvaliacaoGETRequest get = new AvaliacaoGETRequest();
		get.setProdutoid("1003");
		assertEquals("Som forte", av.getParsedObject(ok(h -> av.get(get, h))).getAvaliacoes().get(0).getTitulo());
	}

	@Test
	public void customerCareStoresAndSellers() throws Exception {
		LojasProvider lojas = new LojasProvider(context);
		assertEquals(7, lojas.parseLojasResponse(ok(lojas::getAllStores)).getLojas().size());
		assertEquals("Loja Paulista", ((LojasResponse.Loja) ok(h -> lojas.getClosestStore(-23.565, -46.653, h))).getNome());
		FAQCategoriasProvider cats = new FAQCategoriasProvider(context);
		assertEquals(3, cats.getParsedObject(ok(h -> cats.get(new FAQCategoriasRequest(), h))).length);
		FAQPerguntasProvider perg = new FAQPerguntasProvider(context);
		FAQPerguntasRequest pq = new FAQPerguntasRequest();
		pq.setQuery("boleto");
		assertEquals(2, perg.getParsedObject(ok(h -> perg.get(pq, h))).length);
		FornecedorProvider forn = new FornecedorProvider(context);
		FornecedorRequest fr = new FornecedorRequest();
		fr.setRpp(3);
		assertEquals(3, forn.getParsedObject(ok(h -> forn.get(fr, h))).getFornecedores().size());
		LojistaProvider loj = new LojistaProvider(context);
		LojistaDetalheRequest lr = new LojistaDetalheRequest();
		lr.setLojistaid("2");
		assertEquals("Casa Brava Eletro", loj.parseLojistaDetalheResponse(ok(h -> loj.getLojista(lr, h))).getLojista().getNome());
		assertEquals(5, loj.parseLojistaContatoAssuntos(ok(loj::getLojistaContatoAssuntos)).length);
		EmailProvider email = new EmailProvider(context);
		StatelessEmailRequest e = new StatelessEmailRequest();
		e.setEmail("ana@exemplo");
		e.setMensagem("Olá");
		assertEquals("E-mail inválido", fail(h -> email.sendAtendimentoExtraEmail(e, h)));
		e.setEmail("ana@exemplo.com");
		ok(h -> email.sendLojistaEmail(e, h));
	}
}
