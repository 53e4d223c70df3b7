/*
 * Shows one invoice header and its item lines. The header comes from the static cursorNota, which
 * the caller must assign and position on the wanted row before starting this screen. Its fields
 * are formatted into text views. Its NR_NOTA, together with Empresa.codigo, selects the matching
 * NOTAITEM rows, which NotaItemListaAdapter renders in the list. Only the items cursor is opened
 * here and closed in onDestroy.
 */
package br.com.obvevik.forcavendas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

public class NotaActivity extends Activity {
    /**
     * Read at its current position without being moved, so the row shown is whichever row the
     * caller left it on; this screen never closes it.
     */
    public static Cursor cursorNota;
    TextView txtNrNota;
    TextView txtDtEmissao;
    TextView txtDesdobramento;
    TextView txtBruto;
    TextView txtDescontos;
    TextView txtValorLiquido;
    ListView listViewNotaItens;
    Cursor cursorNotaItens;

    NotaItemListaAdapter notaItemListaAdapter;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);
        // With no rows, only a message is shown: the views keep their layout contents and no items
        // query is made.
        if (cursorNota.getCount()==0){
            Funcoes.showMessage("Nenhuma nota encontrada.");
        } else {
            txtNrNota = findViewById(R.id.txtNrNota);
            txtDtEmissao = findViewById(R.id.txtDtEmissao);
            txtDesdobramento = findViewById(R.id.txtDesdobramento);
            txtBruto = findViewById(R.id.txtBruto);
            txtDescontos = findViewById(R.id.txtDescontos);
            txtValorLiquido = findViewById(R.id.txtValorLiquido);
            listViewNotaItens = findViewById(R.id.listViewNotaItens);

            txtNrNota.setText(cursorNota.getString(cursorNota.getColumnIndex("NR_NOTA")));
            // The emission date goes through FormataDataHora here, while the list row uses
            // FormataData.
            txtDtEmissao.setText(Funcoes.FormataDataHora(cursorNota.getString(cursorNota.getColumnIndex("DT_EMISSAO"))));
            txtDesdobramento.setText(cursorNota.getString(cursorNota.getColumnIndex("NR_DESDOBRAMENTO")));
            txtBruto.setText("Bruto: "+ Funcoes.formataMoedaString(cursorNota.getString(cursorNota.getColumnIndex("VR_TOTBRUTO"))));
            txtDescontos.setText("Desc: "+ Funcoes.formataMoedaString(cursorNota.getString(cursorNota.getColumnIndex("VR_TOTDESCONTOS"))));
            txtValorLiquido.setText("Liquido: "+ Funcoes.formataMoedaString(cursorNota.getString(cursorNota.getColumnIndex("VR_TOTLIQUIDO"))));

            DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
            SQLiteDatabase conexao = dbHelper.getWritableDatabase();

            // Items are matched on both note number and company code, so the same note number
            // under another company is excluded.
            cursorNotaItens = conexao.rawQuery(
                    "select * from NOTAITEM where NR_NOTA = ? and CD_EMPRESA = ? order by NR_NOTA desc",
                    new String[] { String.valueOf( cursorNota.getString(cursorNota.getColumnIndex("NR_NOTA") ) ),
                            String.valueOf( Empresa.codigo ) } );

            notaItemListaAdapter = new NotaItemListaAdapter(Funcoes.context, cursorNotaItens);
            listViewNotaItens.setAdapter(notaItemListaAdapter);
        }

    }

    @Override
    protected void onDestroy() {
        // The items cursor stays open while the screen lives.
        if (cursorNotaItens != null) cursorNotaItens.close();
        super.onDestroy();
    }
}
