package br.com.zenravio.models.providers.response;

/**
 * No fields or methods, so an instance holds no data from the reply.
 */
public class ChangePasswordResponse {

    //Json response from change password service from NPCApp is empty
}
