/*
 * Lists the invoices of one customer, newest emission first; the customer is the static
 * clienteCGCCPF that the caller sets before starting the screen. A search button requeries by note
 * number within that customer. Tapping a row positions the current cursor on it and hands that
 * same cursor to NotaActivity through its static field. The database connection and the current
 * cursor stay open until onDestroy.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class NotasListaActivity extends Activity {
    ListView simpleList;
    TextView edtPesquisa;
    Button btnBuscar;
    /**
     * Set by the caller before launching; null or empty ends the screen at once with a toast.
     */
    public static String clienteCGCCPF;
    DatabaseHelper dbHelper;
    SQLiteDatabase conexao;
    Cursor cursorNota = null;
    NotasListaAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both branches call super.onCreate first; the empty branch finishes without setting a
        // layout.
        if ((clienteCGCCPF==null) || (clienteCGCCPF.equals(""))){
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "CPF ou CNPJ não informado.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            super.onCreate(savedInstanceState);
            // The reused layout must provide edtPesquisa, completeList and btnPesquisa.
            setContentView(R.layout.clientelista);

            edtPesquisa = (TextView) findViewById(R.id.edtPesquisa);
            simpleList = (ListView) findViewById(R.id.completeList);
            dbHelper = new DatabaseHelper(getApplicationContext());
            conexao = dbHelper.getWritableDatabase();
            cursorNota = conexao.rawQuery(
                    "select * from NOTA where NR_CLIENTECGCCPF = ? order by DT_EMISSAO desc",
                    new String[] { String.valueOf( clienteCGCCPF ) } );
            btnBuscar = findViewById(R.id.btnPesquisa);
            btnBuscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search text is wrapped in %, so it matches anywhere in the number, and
                    // an empty field matches every note of the client. cursorNota is replaced so
                    // that item clicks use the list now shown, and the old one is closed.
                    cursorNota.close();
                    cursorNota = conexao.rawQuery(
                            "select * from NOTA where NR_NOTA like ? and NR_CLIENTECGCCPF = ? order by DT_EMISSAO desc",
                            new String[] { "%"+edtPesquisa.getText().toString()+"%", clienteCGCCPF } );
                    customAdapter = new NotasListaAdapter(Funcoes.context, cursorNota);
                    simpleList.setAdapter(customAdapter);
                }
            });

            customAdapter = new NotasListaAdapter(Funcoes.context, cursorNota);
            simpleList.setAdapter(customAdapter);
            simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position equals the cursor row because the adapter maps each
                    // list position to the same cursor position.
                    cursorNota.moveToPosition(i);
                    Intent myIntent = new Intent(Funcoes.context, NotaActivity.class);
                    // Only the reference is passed, so NotaActivity reads this very cursor at the
                    // row just selected; a later search closes this cursor and replaces the field
                    // with a new one.
                    NotaActivity.cursorNota = cursorNota;
                    startActivity(myIntent);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The list's cursor and connection stay open while the screen lives.
        if (cursorNota != null) cursorNota.close();
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
