package br.com.zenravio.models.services;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * OfflineDataService é um serviço utilizado para persistir dados no dispositivo.
 * Esta classe utiliza um storage no formato SQLite, e realiza operações básicas como salvar e recuperar dados de uma chave.
 ***/

public class OfflineDataService {
    private static OfflineDataService instance;

    private static final String LOG_TAG = "OFFLINE_DATA";
    private static final String ERROR_INSTANCE_NUL = "The OfflineDataService instance is null, did you remenber to call 'OfflineDataService.setUp(getApplicationContext());' in the MainActivity of your project?";
    private final int CACHE_HUNDRED_YEARS = 31536000;

    public static final String EXCEPTION_KEY_NOT_FOUND = "Não foi possível obter os dados";
    public static final String EXCEPTION_DELETION_FAILED = "Não foi possível deletar os dados";
    public static final String EXCEPTION_SAVING_FAILED = "Não foi possível salvar os dados";
    public static final String EXCEPTION_DB_STATEMENT = "Não foi possível processar a instrução";

    // Configurações do Storage
    private final String DATABASE_NAME = "data"; //Nome do "banco"

    private final String TABLE_NAME = "objetos"; //Nome da tabela onde ficaram os dados
    private final String COLUMN_KEY = "chave"; //Nome da coluna que guardará as chaves
    private final String COLUMN_SCOPE = "escopo";
    private final String COLUMN_EXPIRATION = "expiracao"; //Nome da coluna que guardará os expiration_date dos dados salvos
    private final String COLUMN_DATA = "dados"; //Nome da coluna que guardará valores das chaves
    private final int DATABASE_VERSION = 1;

    private final String TABLE_CREATE_STATEMENT =
            "CREATE TABLE IF NOT EXISTS "

                    + TABLE_NAME
                    + " ("
                    + COLUMN_KEY
                    + " VARCHAR(255) PRIMARY KEY,"
                    + COLUMN_SCOPE
                    + " VARCHAR(255),"
                    + COLUMN_EXPIRATION
                    + " DATETIME,"
                    + COLUMN_DATA
                    + " TEXT);";

    private final String TABLE_DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private final String CREATE_SCOPE_INDEX = String.format("CREATE INDEX IF NOT EXISTS scope_index ON %s (%s)", TABLE_NAME, COLUMN_SCOPE);


    private SQLiteDatabase mDb;
    private OfflineDataOpenHelper mDbHelper;
    private Context mContext;

    private OfflineDataService() {}


    /*
    Método usado para inizializar o serviço de armazenamento.

    Este método guarda o contexto e cria o objeto helper; o banco e a tabela são criados
    quando o banco é aberto pela primeira vez.
     */
    public static void setUp(Context context) {
        if (OfflineDataService.instance == null) {
            OfflineDataService.instance = new OfflineDataService();
        }

        OfflineDataService.instance.mContext = context;
        OfflineDataService.instance.setUpStorage();
    }

    //Método que retorna a instancia singleton do service
    public static OfflineDataService getInstance() {
        if (OfflineDataService.instance == null) {
            throw new Error(ERROR_INSTANCE_NUL);
        }
        return OfflineDataService.instance;
    }

    /*
    Cria o objeto helper usado para abrir o banco de dados.
     */

    public void setUpStorage() {
        //Cria o helper
        mDbHelper = new OfflineDataOpenHelper(mContext);
    }

    //Método utilizado para remover a tabela
    private void clearDatabase() {
        openDatabase();
        mDb.execSQL(TABLE_DROP_STATEMENT);
        closeDatabase();
    }

    //Método utilizado para abrir a conexão.
    private void openDatabase() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
    }

    //Método utilizado para fechar a conexão
    private void closeDatabase() {
        mDbHelper.close();
    }

    //Salva dados para uma chave com escopo
    public void saveDataWithKeyScopeAndExpiration(String data, String key, String scope, int expirationSeconds) throws OfflineDataException {
        try {
            //Verifica se o id passado já está sendo usado por algum outro registro
            getDataForKey(key);

            //Existe algum outro registro usando o mesmo id, atualiza este registro.
            updateDataForKeyWithDataToExpireOn(data, key, expirationSeconds);
        } catch (OfflineDataException e) {

            //Não existe nenhum registro usando este id, insere um novo registro.
            if (e.getMessage().equals(EXCEPTION_KEY_NOT_FOUND)) {
                this.insertDataForKeyScopeAndExpiration(data, key, scope, expirationSeconds);
            } else {
                throw e;
            }

        }
    }


    //Obtem dados de uma chave
    public OfflineDataObject getDataForKey(String key) throws OfflineDataException {

        String strExpired = "expirou";

        //A chave é passada como parâmetro da consulta
        String tableSelectStatement = String.format("select %s, (%s < strftime('%s','now')) as %s from %s where %s = ? ORDER BY %s DESC;",
                COLUMN_DATA, COLUMN_EXPIRATION, "%s", strExpired, TABLE_NAME, COLUMN_KEY, COLUMN_EXPIRATION);

        openDatabase(); //Abre o banco

        //Traz os dados
        Cursor cursor = mDb.rawQuery(tableSelectStatement, new String[]{String.valueOf(key)});

        //Verifica se a consulta foi bem sucedida
        if (cursor == null) {
            closeDatabase(); //Fecha o banco
            throw new OfflineDataException(EXCEPTION_DB_STATEMENT);
        }

        //Vai para o primeiro registro
        cursor.moveToFirst();

        //Se o cursor atingiu o fim da tabela quer dizer que não há dados
        if (cursor.isAfterLast()) {
            cursor.close();
            closeDatabase(); //Fecha o banco
            throw new OfflineDataException(EXCEPTION_KEY_NOT_FOUND);
        }

        OfflineDataObject returnable = new OfflineDataObject();
        returnable.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
        returnable.setExpired(!(cursor.getInt(cursor.getColumnIndex(strExpired)) <= 0));
        cursor.close();

        closeDatabase(); //Fecha o banco
        return returnable;
    }

    //Remove os dados de uma chave
    public void removeObjectForKey(String key) throws OfflineDataException {

        String removalStatement = String.format("DELETE FROM %s WHERE %s = ?", TABLE_NAME, COLUMN_KEY);
        try {
            performOperation(removalStatement, String.valueOf(key));
        } catch (Exception e) {
            throw new OfflineDataException(OfflineDataService.EXCEPTION_DELETION_FAILED);
        }
    }

    public void removeObjectsByScope(String scope) throws OfflineDataException {

        String removalStatement = String.format("DELETE FROM %s WHERE %s = ?", TABLE_NAME, COLUMN_SCOPE);
        try {
            performOperation(removalStatement, String.valueOf(scope));
        } catch (Exception e) {
            throw new OfflineDataException(OfflineDataService.EXCEPTION_DELETION_FAILED);
        }
    }

    public void removeExpiredObjects() throws OfflineDataException {
        String removalStatement = String.format("DELETE FROM %s WHERE %s < strftime('%s','now')", TABLE_NAME, COLUMN_EXPIRATION, "%s");
        try {
            performOperation(removalStatement);
        } catch (Exception e) {
            throw new OfflineDataException(OfflineDataService.EXCEPTION_DELETION_FAILED);
        }
    }



    //Insere dados para uma chave
    private void insertDataForKeyScopeAndExpiration(String data, String key, String scope, int expirationSeconds) throws OfflineDataException {

        openDatabase();
        //Executa o statement para inserir os dados
        String tableInsertStatement = String.format("insert into %s (%s, %s, %s, %s) values (?, ?, strftime('%s','now','+%s seconds'), ?);", TABLE_NAME, COLUMN_KEY, COLUMN_SCOPE, COLUMN_EXPIRATION, COLUMN_DATA, "%s", getCacheExpirationForExpiration(expirationSeconds));

        try {
            mDb.execSQL(tableInsertStatement, new Object[]{String.valueOf(key), String.valueOf(scope), String.valueOf(data)});
        } catch (SQLiteException e) {
            throw new OfflineDataException(EXCEPTION_SAVING_FAILED);
        }

        closeDatabase();
    }

    //Atualiza dados para uma chave
    private void updateDataForKeyWithDataToExpireOn(String data, String key, int expirationSeconds) throws OfflineDataException {
        openDatabase();

        //Executa o statement para atualizar os dados
        String tableInsertStatement = String.format("update %s set %s = strftime('%s','now','+%s seconds'), %s = ? WHERE %s = ?", TABLE_NAME, COLUMN_EXPIRATION, "%s", getCacheExpirationForExpiration(expirationSeconds), COLUMN_DATA, COLUMN_KEY);

        try {
            mDb.execSQL(tableInsertStatement, new Object[]{String.valueOf(data), String.valueOf(key)});
        } catch (SQLiteException e) {
            throw new OfflineDataException(EXCEPTION_SAVING_FAILED);
        }

        closeDatabase();
    }

    private void performOperation(String statement, Object... bindArgs) throws OfflineDataException {
        openDatabase();

        try {
            mDb.execSQL(statement, bindArgs);
        } catch (SQLiteException e) {
            throw new OfflineDataException(EXCEPTION_DB_STATEMENT);
        }

        closeDatabase();
    }

    private String getCacheExpirationForExpiration(int expiration) {
        if (expiration == -1)
            return String.valueOf(CACHE_HUNDRED_YEARS);
        else
            return String.valueOf(expiration);
    }

    private class OfflineDataOpenHelper extends SQLiteOpenHelper {
        OfflineDataOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE_STATEMENT);
            db.execSQL(CREATE_SCOPE_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            db.execSQL(TABLE_DROP_STATEMENT);
            onCreate(db);
        }
    }

    public class OfflineDataObject {
        private String Data;
        private boolean isExpired;

        public String getData() {
            return this.Data;
        }

        public void setData(String d) {
            this.Data = d;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean expired) {
            this.isExpired = expired;
        }
    }

    public class OfflineDataException extends Exception {

        public OfflineDataException(String exception) {
            super(exception);
        }
    }
}
