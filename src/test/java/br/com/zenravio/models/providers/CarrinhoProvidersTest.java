package br.com.zenravio.models.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.zenravio.models.providers.pedido.AvaliacaoPedidoProvider;
import br.com.zenravio.models.providers.pedido.PedidoDetalheProvider;
import br.com.zenravio.models.providers.pedido.PedidosProvider;
import br.com.zenravio.models.providers.request.CupomADDRequest;
import br.com.zenravio.models.providers.request.EnderecoTiposEntregaRequest;
import br.com.zenravio.models.providers.request.FreteCartRequest;
import br.com.zenravio.models.providers.request.GarantiaRequest;
import br.com.zenravio.models.providers.request.ServicoADDEmbalagemRequest;
import br.com.zenravio.models.providers.request.ServicoDELETERequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoADDRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoADDWithWarrantyRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoDELETERequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoUpdateQTDRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoCartaoRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoEnderecoRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFinalizarRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFormasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoParcelasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoSalvarRequest;
import br.com.zenravio.models.providers.request.pedido.AvaliacaoPedidoGETRequest;
import br.com.zenravio.models.providers.request.pedido.AvaliacaoPedidoPOSTRequest;
import br.com.zenravio.models.providers.request.pedido.PedidoDetalheRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.pagamento.PagamentoResponse;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cart, coupon, services, freight, checkout and orders against the store API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarrinhoProvidersTest extends StoreApiTestBase {

	private CarrinhoProvider cart;

	private CarrinhoResponse add(String sku, String lojista, int state) throws Exception {
		CarrinhoADDRequest r = new CarrinhoADDRequest();
		r.setCodigoSku(sku);
		r.setLojistaId(lojista);
		CarrinhoResponse c = cart.getParsedObject(ok(h -> cart.add(r, true, h, state)));
		// A new cart's token is kept, as AddToCartHelper does.
		if (state == 0)
			OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(c.getCarrinhotoken(), Constants.REQUEST_HEADER_AUTH_CARRINHOTOKEN, "", 1200);
		return c;
	}

	@Test
	public void anonymousCartCouponServicesAndFreight() throws Exception {
		cart = new CarrinhoProvider(context);
		assertEquals("Carrinho não encontrado", fail(h -> cart.list(true, h)));
		add("100401", "1", 0);
		CarrinhoResponse c = add("100701", "3", 1);
		assertEquals(2, c.getProdutos().size());
		CarrinhoUpdateQTDRequest q = new CarrinhoUpdateQTDRequest();
		q.setCarrinhoItemId(String.valueOf(c.getProdutos().get(1).getCarrinhoitemid()));
		q.setQuantidade("3");
		c = cart.getParsedObject(ok(h -> cart.updateQty(q, true, h)));
		assertEquals(449f + 3 * 54.9f, c.getSubtotalprodutos(), 0.01);
		CupomProvider cupom = new CupomProvider(context);
		CupomADDRequest cr = new CupomADDRequest();
		cr.setCupom("NAOEXISTE");
		assertEquals("Cupom inválido", fail(h -> cupom.add(cr, true, h)));
		cr.setCupom("desconto50");
		assertEquals(50f, cupom.getParsedObject(ok(h -> cupom.add(cr, true, h))).getValordesconto(), 0.01);
		ServicoProvider serv = new ServicoProvider(context);
		ServicoADDEmbalagemRequest emb = new ServicoADDEmbalagemRequest();
		emb.setCarrinhoitemid(String.valueOf(c.getProdutos().get(0).getCarrinhoitemid()));
		emb.setServicoid("8001");
		emb.setServicoTipo("EmbalagemPresente");
		emb.setEmbalagemPara("Ana");
		c = serv.getParsedObject(ok(h -> serv.addEmbalagem(emb, h)));
		ServicoDELETERequest del = new ServicoDELETERequest();
		del.setCarrinhoitemid(emb.getCarrinhoitemid());
		del.setServicotipo("EmbalagemPresente");
		del.setServicoid(String.valueOf(c.getProdutos().get(0).getServicoscontratados().get(0).getCarrinhoservicoid()));
		assertTrue(serv.getParsedObject(ok(h -> serv.delete(del, true, h))).getProdutos().get(0).getServicoscontratados().isEmpty());
		FreteProvider frete = new FreteProvider(context);
		FreteCartRequest fr = new FreteCartRequest();
		fr.setCep("69005070");
		// Sellers 1 (over the free-freight value) and 3 (0.3 kg to region 6, 3 extra days).
		c = frete.getFreteCartResponseParsedObject(ok(h -> frete.postCartFrete(fr, h)));
		assertEquals(29.9f + 1.2f * 0.3f, c.getValorfrete(), 0.01);
		CarrinhoDELETERequest rm = new CarrinhoDELETERequest();
		rm.setCarrinhoItemId(String.valueOf(c.getProdutos().get(0).getCarrinhoitemid()));
		c = cart.getParsedObject(ok(h -> cart.delete(rm, true, h)));
		assertEquals(1, c.getProdutos().size());
		assertEquals("the coupon's minimum is no longer reached", 0f, c.getValordesconto(), 0.001);
		assertFalse(c.getAlertas().isEmpty());
		rm.setCarrinhoItemId(String.valueOf(c.getProdutos().get(0).getCarrinhoitemid()));
		ok(h -> cart.delete(rm, true, h));
		assertEquals("Carrinho vazio", fail(h -> cupom.add(cr, true, h)));
	}

	@Test
	public void checkoutCreatesAnOrderAndSellersAreReviewed() throws Exception {
		cart = new CarrinhoProvider(context);
		add("100701", "3", 0);
		login("cliente@exemplo.com.br", "123456");
		CarrinhoADDWithWarrantyRequest w = new CarrinhoADDWithWarrantyRequest();
		w.setCodigoSku("101001");
		w.setLojistaId("1");
		w.setServicoSku("9008");
		CarrinhoResponse c = cart.getParsedObject(ok(h -> cart.addWithWarranty(w, true, h, 2)));
		assertEquals("the anonymous cart joins the client's", 2, c.getProdutos().size());
		ServicoProvider serv = new ServicoProvider(context);
		GarantiaRequest g = new GarantiaRequest();
		g.setCarrinhoitemid(String.valueOf(c.getProdutos().get(0).getCarrinhoitemid()));
		g.setServicoid("9008");
		assertEquals("Serviço não disponível para este produto", fail(h -> serv.postIncludeWarranty(g, h)));
		PagamentoProvider pag = new PagamentoProvider(context);
		assertEquals("Escolha o endereço de entrega", fail(h -> pag.postFinalizarPagamento(new PagamentoFinalizarRequest(), h)));
		EnderecoProvider end = new EnderecoProvider(context);
		EnderecoTiposEntregaRequest tr = new EnderecoTiposEntregaRequest();
		tr.setEnderecoId("101");
		assertEquals(4, end.parseEnderecoTiposEntrega(ok(h -> end.getTiposEntrega(tr, h))).getItens().size());
		PagamentoEnderecoRequest er = new PagamentoEnderecoRequest();
		er.setEnderecoId(101);
		er.setEntregaTipoId(1);
		c = cart.getParsedObject(ok(h -> pag.postPagamentoEndereco(er, h)));
		PagamentoParcelasRequest pr = new PagamentoParcelasRequest();
		pr.setNumeroCartao("5500000000000004");
		pr.setValor(c.getSubtotal());
		PagamentoResponse parcelas = pag.getParsedObject(ok(h -> pag.getParcelas(pr, h)));
		assertEquals("Mastercard", parcelas.getFormapagamentonome());
		PagamentoFormasRequest forma = new PagamentoFormasRequest();
		forma.setFormaPagamentoId(String.valueOf(parcelas.getFormapagamentoid()));
		forma.setValor(c.getSubtotal());
		forma.setParcelaId(parcelas.getParcelas().get(1).getParcelaId());
		PagamentoCartaoRequest cartao = new PagamentoCartaoRequest();
		cartao.setNumero("5500000000000004");
		cartao.setDataValidadeAno("2099");
		cartao.setDataValidadeMes("12");
		forma.setCartao(cartao);
		PagamentoSalvarRequest salvar = new PagamentoSalvarRequest();
		salvar.getFormas().add(forma);
		ok(h -> pag.salvarMetodoPagamento(salvar, h));
		int pedido = pag.getParsedObject(ok(h -> pag.postFinalizarPagamento(new PagamentoFinalizarRequest(), h))).getPedidoid();
		assertEquals("Carrinho vazio", fail(h -> pag.postFinalizarPagamento(new PagamentoFinalizarRequest(), h)));
		PedidosProvider pedidos = new PedidosProvider(context);
		assertEquals(pedido, pedidos.getParsedObject(ok(pedidos::get)).getPedidos().get(0).getPedidoId());
		// Order times are read on a 24-hour clock, so noon stays noon.
		assertEquals("12:30", new SimpleDateFormat("HH:mm").format(pedidos.getParsedObject("{\"pedidos\":[{\"data\":\"2024-03-20T12:30:00\"}]}").getPedidos().get(0).getData()));
		PedidoDetalheProvider det = new PedidoDetalheProvider(context);
		PedidoDetalheRequest dr = new PedidoDetalheRequest();
		dr.setPedidoId(String.valueOf(pedido));
		assertEquals(c.getSubtotal(), det.parseResponse(ok(h -> det.get(dr, h))).getValorTotal(), 0.01);
		AvaliacaoPedidoProvider av = new AvaliacaoPedidoProvider(context);
		assertEquals(2, av.getParsedObject(ok(h -> av.get(new AvaliacaoPedidoGETRequest("5001"), h))).getLojistas().size());
		AvaliacaoPedidoPOSTRequest post = new AvaliacaoPedidoPOSTRequest();
		AvaliacaoPedidoPOSTRequest.AvaliacaoPedidoLojista nota = post.new AvaliacaoPedidoLojista();
		nota.setLojistaId("3");
		nota.setNota(5);
		post.setPedidoId("5001");
		post.setAvaliacoes(Collections.singletonList(nota));
		ok(h -> av.post(post, h));
		assertEquals("Este pedido não pode ser avaliado", fail(h -> av.post(post, h)));
	}
}
