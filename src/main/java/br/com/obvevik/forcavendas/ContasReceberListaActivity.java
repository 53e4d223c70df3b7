/*
 * Lists a client's receivable titles that are not fully paid (VR_PAGO below VR_TITULO) and are due
 * before today, oldest due date first. The client is taken from the static clienteCGCCPF; when it
 * is null or empty, only a toast is shown. The connection and the cursor are opened in onCreate
 * and kept in fields so the search button can reuse them. Both are released in onDestroy.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class ContasReceberListaActivity extends Activity {

    ListView simpleList;

    SQLiteDatabase conexao;
    DatabaseHelper dbHelper;

    /**
     * This field is static, so its value survives from one launch of this screen to the next until
     * it is overwritten.
     */
    public static String clienteCGCCPF;
    Cursor contasReceberLista = null;

    ContasReceberListaAdapter customAdapter;
    TextView edtPesquisa;
    Button btnBuscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            if (clienteCGCCPF != null && !clienteCGCCPF.equals("")) {
                setContentView(R.layout.clientelista);
                edtPesquisa = (TextView) findViewById(R.id.edtPesquisa);
                simpleList = (ListView) findViewById(R.id.completeList);

                dbHelper = new DatabaseHelper(getApplicationContext());
                conexao = dbHelper.getWritableDatabase();
                // Today is formatted as yyyy-MM-dd and compared as text with DT_VENCIMENTO. A
                // stored value that begins with today's date plus a time part sorts after today's
                // bare date string, so a title due today is not listed.
                contasReceberLista = conexao.rawQuery("select * from CTARECEBER where NR_CLIENTECGCCPF = ? and VR_PAGO < VR_TITULO and DT_VENCIMENTO < ? order by DT_VENCIMENTO asc", new String[] { String.valueOf(clienteCGCCPF), Funcoes.DateToStr(new Date(), "yyyy-MM-dd") });

                btnBuscar = (Button) findViewById(R.id.btnPesquisa);

                btnBuscar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            // The search text may match anywhere in NR_TITULO or CD_TIPODOCTO. An
                            // empty search gives the same list as the initial query. The new
                            // cursor replaces contasReceberLista, which is closed, and gets a new
                            // adapter.
                            contasReceberLista.close();
                            // The same search text is bound twice, once for each LIKE. Any % or _
                            // the user types works as a wildcard.
                            contasReceberLista = conexao.rawQuery("select * from CTARECEBER where (NR_TITULO like ? or CD_TIPODOCTO like ?) and NR_CLIENTECGCCPF = ? and VR_PAGO < VR_TITULO and DT_VENCIMENTO < ? order by DT_VENCIMENTO asc", new String[]{"%" + edtPesquisa.getText().toString() + "%", "%" + edtPesquisa.getText().toString() + "%", clienteCGCCPF, Funcoes.DateToStr(new Date(), "yyyy-MM-dd")});
                            customAdapter = new ContasReceberListaAdapter(Funcoes.context, contasReceberLista);
                            simpleList.setAdapter(customAdapter);
                        }
                        catch (Exception ex)
                        {
                            Funcoes.showMessage("CtaListAc btnBus: " + ex.getMessage());
                        }
                    }
                });

                customAdapter = new ContasReceberListaAdapter(Funcoes.context, contasReceberLista);
                simpleList.setAdapter(customAdapter);

                simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap only moves the cursor to that title; nothing else in this screen
                        // reads the cursor afterwards.
                        contasReceberLista.moveToPosition(position);
                    }
                });
            }
            else
                Toast.makeText(this, "CPF ou CNPJ não informado.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            // Any failure during setup, such as in the query, is reported as a message, and the
            // screen stays as far as it got.
            Funcoes.showMessage("CtaLisAct: " + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The list's cursor and connection stay open while the screen lives.
        if (contasReceberLista != null) contasReceberLista.close();
        // Closing the helper also closes the database connection opened from it.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
