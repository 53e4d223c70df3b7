/*
 * Shows a client's observations as read-only text. It starts from the "observacoes" extra and
 * appends every OBSCLI row for the "cdCliente" extra and the current company, each under a
 * numbered header. The database is opened for this single query and closed before the text is
 * shown, and the floating button just finishes the activity.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;

public class ClienteObservacoesActivity extends Activity {

    private FloatingActionButton btnFechar;
    private EditText edtObservacoes;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clienteobservacoes);

        btnFechar = (FloatingActionButton)findViewById(R.id.btnFechar);
        edtObservacoes = (EditText)findViewById(R.id.edtObservacoes);

        // Extras must be present: getExtras is dereferenced outside any try, so a start without
        // extras fails in onCreate.
        Bundle extras = getIntent().getExtras();
        String obs = extras.getString("observacoes");
        String cdCliente = extras.getString("cdCliente");

        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();
        Cursor cursorObsCli = null;

        try {
            try {

                cursorObsCli = conexao.rawQuery("SELECT OBSCLI.* FROM OBSCLI WHERE CD_CLIENTE = ? AND CD_EMPRESA = ?",
                        new String[]{cdCliente, Empresa.codigo.toString()});

                // Append every stored observation of the client to the text
                if (cursorObsCli.getCount() > 0){
                    cursorObsCli.moveToFirst();
                    while (!cursorObsCli.isAfterLast()){
                        // Each row adds two blank lines and a header with its NR_SEQUENCIA, then
                        // its TX_OBS. For example, sequence 2 gives "--------\\ Observação 2
                        // \\--------" above its text.
                        obs += "\n\n--------\\\\ Observação " + cursorObsCli.getString(cursorObsCli.getColumnIndex("NR_SEQUENCIA")) + " \\\\--------\n";
                        obs += cursorObsCli.getString(cursorObsCli.getColumnIndex("TX_OBS"));

                        cursorObsCli.moveToNext();
                    }
                }

            } finally {
                conexao.close();
                dbHelper.close();
                if (!cursorObsCli.isClosed()){
                    cursorObsCli.close();
                }
            }

            edtObservacoes.setText(obs);
            // With no key listener the EditText accepts no typing, so it works as a viewer only.
            edtObservacoes.setKeyListener(null);

        }catch(Exception erro){
            // Query or display errors are shown as a message, and the close button is still wired
            // afterwards.
            Funcoes.showMessage(erro.getMessage());
        }

        btnFechar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

    }
}
