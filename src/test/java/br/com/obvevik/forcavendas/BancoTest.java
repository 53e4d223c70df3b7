/*
 * Checks the database DatabaseHelper builds. It covers a fresh install with every table, seeded
 * cities and version 29, and an upgrade from version 28 that keeps existing rows. It also checks
 * that ParamGeral keeps a single row per company across saves.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BancoTest {
    private Context context;

    @Before
    public void contexto() {
        context = RuntimeEnvironment.getApplication();
        // No launcher runs in these tests, so the shared context is set here for code that reads
        // Funcoes.context.
        Funcoes.context = context;
    }

    private static List<String> colunas(SQLiteDatabase banco, String tabela) {
        // limit 0 returns the column names without reading rows. The table name is concatenated
        // because SQLite cannot bind an identifier as a parameter.
        try (Cursor cursor = banco.rawQuery("select * from " + tabela + " limit 0", null)) {
            return Arrays.asList(cursor.getColumnNames());
        }
    }

    @Test
    public void instalacaoNovaCriaTodasAsTabelas() {
        SQLiteDatabase banco = new DatabaseHelper(context).getWritableDatabase();
        for (String tabela : new String[]{"CLIENTE", "EMPRESA", "VENDEDOR", "VENDEDOREMPRESAS", "PRODUTO", "CONDFAT", "CTARECEBER",
                "CIDADE", "ORCA", "ORCAITEM", "NOTA", "NOTAITEM", "REGIAOVENDA", "OBSCLI", "ORDEMSERVICO", "ORDEMSERVICOITEM", "PARAMGERAL"}) {
            assertTrue(tabela, colunas(banco, tabela).size() > 0);
        }
        assertTrue(colunas(banco, "ORDEMSERVICO").containsAll(Arrays.asList("CD_OSMV", "NR_OS", "DH_CADASTRO", "DS_DEFEITO", "CD_TECNICO", "DT_VENCTOGARANTIA")));
        Cursor cidades = banco.rawQuery("select NM_CIDADE from CIDADE where CD_ESTADO = ?", new String[]{"GO"});
        cidades.moveToFirst();
        assertEquals("Goiânia", cidades.getString(0));
        // The seeded CIDADE rows must cover 27 distinct CD_ESTADO values.
        assertEquals(27, banco.rawQuery("select distinct CD_ESTADO from CIDADE", null).getCount());
        assertEquals(29, banco.getVersion());
    }

    @Test
    public void instalacaoNaVersao28EAtualizada() {
        // Builds a version-28 file under the name the helper opens, holding one client and no
        // TX_OBSERVACAO column.
        SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ForcaVendas"), null);
        antigo.execSQL("CREATE TABLE CLIENTE (CD_CLIENTEMV INTEGER PRIMARY KEY, NM_CLIENTE VARCHAR (60))");
        antigo.execSQL("INSERT INTO CLIENTE (NM_CLIENTE) VALUES ('ANA')");
        antigo.setVersion(28);
        // Closed before the helper opens the same file, so the helper finds version 28 and runs
        // its upgrade.
        antigo.close();

        SQLiteDatabase banco = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(29, banco.getVersion());
        Cursor cliente = banco.rawQuery("select NM_CLIENTE, TX_OBSERVACAO from CLIENTE", null);
        cliente.moveToFirst();
        assertEquals("ANA", cliente.getString(0));
        // The upgrade adds TX_OBSERVACAO and gives the existing row an empty string, not null.
        assertEquals("", cliente.getString(1));
    }

    @Test
    public void paramGeralUmaLinhaPorEmpresa() {
        // Set before saving: the assertions below expect both the key and CD_EMPRESA to equal this
        // company code, 3.
        Empresa.codigo = 3;
        ParamGeral param = new ParamGeral();
        param.setFG_ATIVO(true);
        param.setTX_PARAM1("primeiro");
        assertTrue(param.salvar(true));
        param.setTX_PARAM1("segundo");
        // The second save, with false, must overwrite the same row rather than add one, so the
        // table still holds a single row.
        param.salvar(false);

        Cursor linha = new DatabaseHelper(context).getWritableDatabase().rawQuery("select CD_PARAMGERAL, CD_EMPRESA, FG_ATIVO, TX_PARAM1 from PARAMGERAL", null);
        assertEquals(1, linha.getCount());
        linha.moveToFirst();
        assertEquals(3, linha.getInt(0));
        assertEquals(3, linha.getInt(1));
        // The boolean flag is stored as 1.
        assertEquals(1, linha.getInt(2));
        assertEquals("segundo", linha.getString(3));
    }
}
