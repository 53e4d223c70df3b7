/*
 * Loads the VENDEDOREMPRESAS row selected by the static Vendedor.codigo and Empresa.codigo into
 * text fields. On save it writes back only the two update timestamps and the print name. The load
 * and the save each open their own DatabaseHelper connection and close it in a finally block. A
 * save also refreshes the shared statics in Vendedor and Empresa, so other screens see the new
 * values without reading the database again, and then closes the screen.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ConfiguracoesActivity extends Activity {
    EditText edtDtAtualizacao;
    EditText edtDtAtualizacaoUp;
    EditText edtVarejoAtacado;
    EditText edtBonificacao;
    EditText edtDesctoProduto;
    EditText edtAlteraVrUnitario;
    EditText edtPcDesconto;
    EditText edtNmImpressao;

    Button btnSalvar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configuracoes);
        edtDtAtualizacao        = (EditText) findViewById(R.id.edtDtAtualizacao);
        edtDtAtualizacaoUp      = (EditText) findViewById(R.id.edtDtAtualizacaoUp);
        edtVarejoAtacado        = (EditText) findViewById(R.id.edtVarejoAtacado);
        edtBonificacao          = (EditText) findViewById(R.id.edtBonificacao);
        edtDesctoProduto        = (EditText) findViewById(R.id.edtDesctoProduto);
        edtAlteraVrUnitario     = (EditText) findViewById(R.id.edtAlteraVrUnitario);
        edtPcDesconto           = (EditText) findViewById(R.id.edtPcDesconto);
        edtNmImpressao          = (EditText) findViewById(R.id.edtNmImpressao);
        btnSalvar               = (Button) findViewById(R.id.btnSalvar);

        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase conexao = dbHelper.getReadableDatabase();

        try
        {
            // Both codes are bound as text parameters through String.valueOf. If no row matches,
            // the fields stay empty and the "no settings found" message is shown instead.
            Cursor cursorVendedorEmpresa = conexao.rawQuery("select * from VENDEDOREMPRESAS where CD_VENDEDOR = ? and CD_EMPRESA = ?", new String[] { String.valueOf(Vendedor.codigo), String.valueOf(Empresa.codigo) });
            cursorVendedorEmpresa.moveToFirst();

            if (cursorVendedorEmpresa.getCount() > 0)
            {
                // Both timestamps go through Funcoes.FormataDataHora for display. The flag and
                // discount columns below are shown exactly as stored.
                edtDtAtualizacao.setText(Funcoes.FormataDataHora(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("DH_ATUALIZACAO"))));
                edtDtAtualizacaoUp.setText(Funcoes.FormataDataHora(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("DH_ATUALIZACAOUP"))));
                edtVarejoAtacado.setText(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("FG_VAREJOATACADO")));
                edtBonificacao.setText(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("FG_BONIFICACAO")));
                edtDesctoProduto.setText(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("FG_DESCTOPRODUTO")));
                edtAlteraVrUnitario.setText(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("FG_ALTERAVRUNITARIO")));
                edtPcDesconto.setText(cursorVendedorEmpresa.getString(cursorVendedorEmpresa.getColumnIndex("PC_DESCONTO")));

                // The print name comes from the in-memory Vendedor state, not from the query. It
                // is only set when that state is present; otherwise the field keeps its layout
                // default.
                if (Vendedor.nomeImpressao != null) edtNmImpressao.setText(Vendedor.nomeImpressao);
            }
            else
                Funcoes.showMessage("Nenhuma configuração foi encontrada.");
            cursorVendedorEmpresa.close();

        }
        finally
        {
            // The finally block closes the connection and the helper even when the query or a
            // column lookup throws.
            conexao.close();
            dbHelper.close();
        }

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                SQLiteDatabase conexao = dbHelper.getReadableDatabase();

                try
                {
                    // Only the two dates are written back. The flag and discount fields are
                    // displayed but never saved. Each typed date is converted to the database's
                    // format by Funcoes.FormataDataHoraBanco before it is bound.
                    conexao.execSQL("update VENDEDOREMPRESAS set DH_ATUALIZACAO = ?, DH_ATUALIZACAOUP = ? where CD_VENDEDOR = ? and CD_EMPRESA = ?",
                            new String[] {
                                    Funcoes.FormataDataHoraBanco(edtDtAtualizacao.getText().toString()),
                                    Funcoes.FormataDataHoraBanco(edtDtAtualizacaoUp.getText().toString()),
                                    String.valueOf(Vendedor.codigo),
                                    String.valueOf(Empresa.codigo)
                            });

                    // The database gets the print name with its accents removed, while
                    // Vendedor.nomeImpressao on the next line keeps the text exactly as typed.
                    conexao.execSQL("update VENDEDOR set NM_IMPRESSAO = ? where CD_VENDEDOR = ?", new String[] {
                            Funcoes.removerAcentos(edtNmImpressao.getText().toString()),
                            String.valueOf(Vendedor.codigo)
                    });

                    Vendedor.nomeImpressao  = edtNmImpressao.getText().toString();
                    // These statics are assigned only after both updates succeed, because there is
                    // no catch here: an exception from execSQL leaves the block first. Both dates
                    // are parsed with the dd/MM/yyyy pattern.
                    Empresa.dtAtualizacao   = Funcoes.StrToDate(edtDtAtualizacao.getText().toString(), "dd/MM/yyyy");
                    Empresa.dtAtualizacaoUp = Funcoes.StrToDate(edtDtAtualizacaoUp.getText().toString(), "dd/MM/yyyy");

                    Funcoes.showMessage("Configuração salva.");
                    // finish closes the settings screen after the confirmation message; the
                    // finally block below still runs afterwards.
                    finish();
                }
                finally
                {
                    conexao.close();
                    dbHelper.close();
                }
            }
        });
    }

}
