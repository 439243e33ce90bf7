package br.com.zenravio.models.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.zenravio.models.providers.request.AvaliacaoPOSTRequest;
import br.com.zenravio.models.providers.request.ChangePasswordRequest;
import br.com.zenravio.models.providers.request.ClienteCreateRequest;
import br.com.zenravio.models.providers.request.ClienteDetalheRequest;
import br.com.zenravio.models.providers.request.ClienteEsqueciSenhaRequest;
import br.com.zenravio.models.providers.request.ConfiguracoesDeNotificacoesRequest;
import br.com.zenravio.models.providers.request.EnderecoDELETERequest;
import br.com.zenravio.models.providers.request.EnderecoGETRequest;
import br.com.zenravio.models.providers.request.EnderecoPOSTRequest;
import br.com.zenravio.models.providers.request.EnderecoPorCepRequest;
import br.com.zenravio.models.providers.request.FavoritoDELETERequest;
import br.com.zenravio.models.providers.request.FavoritoPOSTRequest;
import br.com.zenravio.models.providers.request.NotificationRegisterRequest;
import br.com.zenravio.models.providers.request.NotificationRemoveUserDeviceRequest;
import br.com.zenravio.models.providers.request.NotificationRequest;
import br.com.zenravio.models.providers.request.PagedRequest;
import br.com.zenravio.models.providers.request.WishListDELETERequest;
import br.com.zenravio.models.providers.request.WishListPOSTRequest;
import br.com.zenravio.models.providers.request.WishListRequest;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.services.SecurityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account providers against the store API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContaProvidersTest extends StoreApiTestBase {

	private final String email = "joao@exemplo.com.br";

	@Test
	public void unknownLoginAndNoTokenAreRefused() throws Exception {
		ClienteProvider p = new ClienteProvider(context);
		assertEquals("E-mail ou senha inválidos", fail(h -> p.login("ninguem@exemplo.com.br", "x", h)));
		assertEquals("Sessão expirada: usuário não autenticado", fail(p::getClienteDetalhes));
		assertFalse(SecurityService.getInstance().isLogged());
	}

	@Test
	public void signUpDataAndPasswords() throws Exception {
		ClienteProvider p = new ClienteProvider(context);
		ClienteCreateRequest novo = new ClienteCreateRequest();
		ClienteCreateRequest.Cliente c = novo.initNewCliente();
		c.setNome("João");
		c.setEmail(email);
		c.setSenha("abcd");
		c.setSenha_confirmar("abcd");
		c.setCpfcnpj("111.444.777-35");
		novo.setCliente(c);
		novo.setSenha("abcd");
		assertTrue(SecurityService.getInstance().loginWithUserData(ok(h -> p.postCreateUser(novo, h)).toString()));
		assertEquals("E-mail já cadastrado", fail(h -> p.postCreateUser(novo, h)));
		ClienteDetalheRequest.ClienteEdit edit = ClienteDetalheRequest.initNewClienteEdit();
		edit.setNome("João");
		edit.setTelefoneCelular("11999990000");
		ClienteDetalheRequest put = new ClienteDetalheRequest();
		put.setCliente(edit);
		ok(h -> p.putClienteDetalhes(put, h));
		assertEquals("11999990000", p.parseClienteDetalhes(ok(p::getClienteDetalhes)).getCliente().getTelefoneCelular());
		ChangePasswordRequest troca = new ChangePasswordRequest();
		troca.setSenha("errada");
		troca.setSenhaNova("efgh");
		troca.setConfirmaSenhaNova("efgh");
		assertEquals("Senha atual incorreta", fail(h -> p.postChangePassword(troca, h)));
		troca.setSenha("abcd");
		ok(h -> p.postChangePassword(troca, h));
		login(email, "efgh");
		ClienteEsqueciSenhaRequest esqueci = new ClienteEsqueciSenhaRequest();
		esqueci.setEmail(email);
		esqueci.setConfirmaremail(email);
		ok(h -> p.postForgotPassword(esqueci, h));
		fail(h -> p.login(email, "efgh", h));
		assertEquals("jo***@exemplo.com.br", p.getParsedEmails(ok(h -> p.forgotEmail("", "11144477735", h)))[0]);
	}

	@Test
	public void addressesAndCep() throws Exception {
		login("cliente@exemplo.com.br", "123456");
		EnderecoProvider p = new EnderecoProvider(context);
		EnderecoPorCepRequest cep = new EnderecoPorCepRequest();
		cep.setCep("22040-002");
		assertEquals("Copacabana", p.parseEnderecoPorCep(ok(h -> p.getEnderecoForCep(cep, h))).getBairro());
		cep.setCep("99999999");
		assertEquals("CEP não encontrado", fail(h -> p.getEnderecoForCep(cep, h)));
		EnderecoPOSTRequest e = new EnderecoPOSTRequest();
		e.setNome("Praia");
		e.setCep("22040002");
		e.setRua("Rua Barata Ribeiro");
		e.setNumero("10");
		e.setBairro("Copacabana");
		e.setMunicipio("Rio de Janeiro");
		e.setEstado("RJ");
		ok(h -> p.postEndereco(e, h));
		EnderecosGETResponse lista = p.parseListaEnderecos(ok(h -> p.getListaEnderecos(new EnderecoGETRequest(), h)));
		assertEquals(2, lista.getEnderecos().size());
		e.setEnderecoid(lista.getEnderecos().get(1).getEnderecoid());
		e.setNumero("20");
		ok(h -> p.postEndereco(e, h));
		EnderecoDELETERequest del = new EnderecoDELETERequest();
		del.setEnderecoId(lista.getEnderecos().get(0).getEnderecoid());
		EnderecosGETResponse resto = p.parseListaEnderecos(ok(h -> p.deleteEndereco(del, h)));
		assertEquals(1, resto.getEnderecos().size());
		assertEquals(20, resto.getEnderecos().get(0).getNumero());
	}

	@Test
	public void favouritesWishlistAndMyReviews() throws Exception {
		login("cliente@exemplo.com.br", "123456");
		FavoritosProvider fav = new FavoritosProvider(context);
		FavoritoPOSTRequest f = new FavoritoPOSTRequest();
		f.setFavoritoNome("TVs");
		f.setQuery("tv");
		String id = fav.getParsedId(ok(h -> fav.post(f, h)));
		assertEquals("TVs", fav.getParsedObject(ok(h -> fav.get(new PagedRequest(), h))).getFavoritos().get(0).getFavoritoNome());
		ok(h -> fav.delete(new FavoritoDELETERequest(id), h));
		WishListProvider w = new WishListProvider(context);
		assertFalse(w.getPOSTParsedObject(ok(h -> w.add(new WishListPOSTRequest("100901"), h))).getAlreadyCreated());
		assertTrue(w.getPOSTParsedObject(ok(h -> w.add(new WishListPOSTRequest("100901"), h))).getAlreadyCreated());
		assertEquals(1, w.getParsedObject(ok(h -> w.get(new WishListRequest(), h))).getTotal());
		assertEquals(0, w.getParsedObject(ok(h -> w.delete(new WishListDELETERequest("100901"), h))).getTotal());
		AvaliacaoPOSTRequest r = new AvaliacaoPOSTRequest();
		r.setProdutoid("1010");
		r.setTitulo("Bateria boa");
		r.setNota(5);
		AvaliacaoProvider av = new AvaliacaoProvider(context);
		ok(h -> av.post(r, h));
		ClienteProvider c = new ClienteProvider(context);
		assertEquals("Bateria boa", c.parseMyReviews(ok(c::getMyReviews)).getReviews().get(0).getTitulo());
	}

	@Test
	public void notificationsSettingsAndDevices() throws Exception {
		login("cliente@exemplo.com.br", "123456");
		NotificationProvider n = new NotificationProvider(context);
		assertEquals(4, n.getParsedObject(ok(h -> n.get(context, new NotificationRequest(), h))).getTotalunread());
		assertEquals(0, n.getParsedObject(ok(n::markAllNotificationsRead)).getTotalunread());
		ConfiguracoesDeNotificacoesProvider cfg = new ConfiguracoesDeNotificacoesProvider(context);
		ConfiguracoesDeNotificacoesRequest req = new ConfiguracoesDeNotificacoesRequest();
		req.setIsPedidoEnabled(false);
		req.setIsDesejosEnabled(true);
		ok(h -> cfg.updateSettings(req, h));
		assertFalse(cfg.parseConfiguracoesResponse(ok(cfg::getSettings)).isPedidoEnabled());
		NotificationSettingsProvider dev = new NotificationSettingsProvider(context);
		NotificationRegisterRequest reg = new NotificationRegisterRequest();
		reg.setDeviceId("dispositivo-1");
		reg.setDeviceType("android");
		ok(h -> dev.registerNewDevice(reg, h));
		NotificationRemoveUserDeviceRequest rem = new NotificationRemoveUserDeviceRequest();
		rem.setDeviceId("dispositivo-1");
		ok(h -> dev.removeUserDevice(rem, h));
		rem.setDeviceId("outro");
		assertEquals("Dispositivo não registrado", fail(h -> dev.removeUserDevice(rem, h)));
	}
}
