package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as a seller does: the server's rows from stubs/, the launcher, the company
 * handed back from EmpresaListaActivity. Screens are then opened with the intents the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseApp {
    protected PrincipalActivity principal;
    protected SQLiteDatabase banco;

    /** Runs stubs/sincronizacao.sql, as the company's server would fill the database. */
    static void sincroniza(Context context) throws Exception {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        String sql = new String(Files.readAllBytes(Paths.get("stubs/sincronizacao.sql")), StandardCharsets.UTF_8);
        for (String comando : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!comando.trim().isEmpty()) db.execSQL(comando);
        }
    }

    @Before
    public void iniciaApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        sincroniza(context);
        banco = new DatabaseHelper(context).getWritableDatabase();
        principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        devolve(principal, abre(principal, EmpresaListaActivity.class));
    }

    /** Starts the screen that origem asked for last, with the intent it built. */
    protected static <T extends Activity> T abre(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).peekNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        shadowOf(origem).getNextStartedActivity();
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Hands the result that filha set back to origem, as Android does when filha finishes. */
    protected static void devolve(Activity origem, Activity filha) {
        shadowOf(origem).receiveResult(filha.getIntent(), shadowOf(filha).getResultCode(), shadowOf(filha).getResultIntent());
    }

    protected <T extends Activity> T menu(int botao, Class<T> tela) {
        principal.findViewById(botao).performClick();
        return abre(principal, tela);
    }

    /** The server changes the company's settings and the seller picks the company again. */
    protected void trocaEmpresa(String sql) {
        banco.execSQL(sql);
        clica(principal, R.id.btnTrocarEmpresa);
        devolve(principal, abre(principal, EmpresaListaActivity.class));
    }

    protected static void clica(Activity tela, int id) {
        View view = tela.findViewById(id);
        view.performClick();
    }

    /** A client of the seller in the company, as the server or the client screen writes it. */
    protected long insereCliente(String nome, String fantasia, String documento, String bloqueio, double limite) {
        ContentValues cliente = new ContentValues();
        cliente.put("CD_EMPRESA", 1);
        cliente.put("CD_VENDEDOR", 7);
        cliente.put("CD_CLIENTE", 500 + nome.length());
        cliente.put("NM_CLIENTE", nome);
        cliente.put("NM_FANTASIA", fantasia);
        cliente.put("DS_LOGRADOURO", "RUA 1");
        cliente.put("DS_ENDERECOCOMP", "");
        cliente.put("DS_BAIRRO", "SETOR OESTE");
        cliente.put("NR_CEP", "74100000");
        cliente.put("NR_TELEFONE", "6233334444");
        cliente.put("FG_PESSOA", documento.length() > 11 ? "J" : "F");
        cliente.put("NR_CGCCPF", documento);
        cliente.put("FG_BLOQUEIO", bloqueio);
        cliente.put("VR_LIMITECREDITO", limite);
        cliente.put("DH_CADASTRO", "2026-11-01 10:00:00");
        cliente.put("DH_ATUALIZACAO", "2026-11-01 10:00:00");
        cliente.put("CD_CIDADE", 5208707);
        cliente.put("CD_ESTADO", "GO");
        cliente.put("FG_REVENDA", "N");
        cliente.put("NR_INSCRICAO", "ISENTO");
        cliente.put("TX_OBSERVACAO", "Entregar pela manhã");
        return banco.insert("CLIENTE", null, cliente);
    }

    /** The list after the pending layout, as a seller sees it before touching a row. */
    protected static ListView lista(Activity tela, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return tela.findViewById(id);
    }

    protected static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    protected static void tocaItem(Activity tela, int id, int posicao) {
        lista(tela, id).performItemClick(null, posicao, posicao);
    }

    /** A long press on the row, then the context menu option with that title. */
    protected static boolean opcao(Activity tela, int id, int posicao, String titulo) {
        ListView lista = lista(tela, id);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicao, posicao);
        return tela.onContextItemSelected(new RoboMenuItem(tela).setTitle(titulo));
    }

    protected static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    protected static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    protected static void digita(Activity tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    /** The seller types this in the screen's search box and searches. */
    protected static void pesquisa(Activity tela, String texto) {
        digita(tela, R.id.edtPesquisa, texto);
        clica(tela, R.id.btnPesquisa);
    }

    /** The query on the app's database, on its first row. */
    protected Cursor primeira(String sql, String... valores) {
        Cursor cursor = banco.rawQuery(sql, valores);
        cursor.moveToFirst();
        return cursor;
    }

    /** Whether the app showed this message at any time in the test. */
    protected static boolean mostrou(String mensagem) {
        return ShadowToast.showedToast(mensagem);
    }

    protected static String ultimaMensagem() {
        return ShadowToast.getTextOfLatestToast();
    }
}
