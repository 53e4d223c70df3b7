package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    protected <T extends Activity> T abre(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).peekNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        shadowOf(origem).getNextStartedActivity();
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Hands the result that filha set back to origem, as Android does when filha finishes. */
    protected void devolve(Activity origem, Activity filha) {
        shadowOf(origem).receiveResult(filha.getIntent(), shadowOf(filha).getResultCode(), shadowOf(filha).getResultIntent());
    }

    protected <T extends Activity> T menu(int botao, Class<T> tela) {
        principal.findViewById(botao).performClick();
        return abre(principal, tela);
    }

    protected static void clica(Activity tela, int id) {
        View view = tela.findViewById(id);
        view.performClick();
    }

    protected static String ultimaMensagem() {
        return ShadowToast.getTextOfLatestToast();
    }
}
