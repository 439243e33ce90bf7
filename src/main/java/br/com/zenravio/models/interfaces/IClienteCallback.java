package br.com.zenravio.models.interfaces;

/**
 * Callbacks for the client login and data-saving flows. A failed save passes its reason to
 * clienteDataSavingFailed.
 */
public interface IClienteCallback {

	/**
	 * Avisa que o processo de login foi concluído
	 */
	void loginCompleted();

	/**
	 * Avisa que não foi possível fazer login no servidor com as credenciais do usuário no android
	 */
	void loginNotCompleted();

	/**
	 * Avisa que o login retornou uma lista vazia -> esse usuário ainda não existe
	 */
	void userDoesntExist();

	/**
	 * Notifica que os dados do usuário foram salvos com sucesso
	 */
	void clienteDataSaved();

	/**
	 * Notifica que os dados do usuário não foram salvos
	 */
	void clienteDataSavingFailed(String message);
}
