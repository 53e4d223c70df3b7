/*
 * Shows the count and summed net value of ORCA rows in a date range for the current company and
 * salesperson, counting only rows whose situation is F or T. onCreate binds the views, fills in
 * the first and last days of the current month, and attaches date masks to the two fields. It then
 * defines the search on the button and fires it once, so totals appear as soon as the screen
 * opens. Empresa.codigo and Vendedor.codigo must already hold values, because they become query
 * parameters.
 */
package br.com.obvevik.forcavendas.relatorios;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.obvevik.forcavendas.DatabaseHelper;
import br.com.obvevik.forcavendas.Empresa;
import br.com.obvevik.forcavendas.Funcoes;
import br.com.obvevik.forcavendas.R;
import br.com.obvevik.forcavendas.Vendedor;
import br.com.obvevik.forcavendas.util.Mascara;

import java.util.Calendar;

public class RelTotalOrcamentosActivity extends Activity {

    private FloatingActionButton btnBuscar;
    private EditText edtDtInicial;
    private EditText edtDtFinal;
    private TextView txtQtdVendas;
    private TextView txtTotalLiquidoVendas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reltotalorcamentos);

        edtDtInicial = (EditText) findViewById(R.id.edtDtInicial);
        edtDtFinal = (EditText) findViewById(R.id.edtDtFinal);
        btnBuscar = (FloatingActionButton) findViewById(R.id.btnBuscar);
        txtQtdVendas = (TextView) findViewById(R.id.txtQtdVendas);
        txtTotalLiquidoVendas = (TextView) findViewById(R.id.txtTotalLiquidoVendas);

        final Calendar calendar = Calendar.getInstance();
        // The month's maximum is read after moving to day 1, so the end date stays in the same
        // month, for example the 29th in a leap-year February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        edtDtInicial.setText(Funcoes.DateToStr(calendar.getTime(), "dd/MM/yyyy"));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        edtDtFinal.setText(Funcoes.DateToStr(calendar.getTime(), "dd/MM/yyyy"));

        // The masks keep typed text in dd/MM/yyyy, the form StrToDate is fed in the query below.
        edtDtInicial.addTextChangedListener(Mascara.insert(Mascara.D_M_A, edtDtInicial));
        edtDtFinal.addTextChangedListener(Mascara.insert(Mascara.D_M_A, edtDtFinal));

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is opened on each click and closed at the end of the handler.
                DatabaseHelper banco = new DatabaseHelper(getApplicationContext());
                SQLiteDatabase dbBanco = banco.getWritableDatabase();
                // Typed dd/MM/yyyy dates are sent in the stored yyyy-MM-dd form, the final one with
                // its time, so BETWEEN's text comparison follows date order and keeps the last day.
                Cursor cursor = dbBanco.rawQuery("SELECT\n" +
                                "\tSUM(VR_TOTLIQUIDO) AS VR_TOTLIQUIDO,\n" +
                                "\tCOUNT(1) AS QTD\n" +
                                "FROM ORCA\n" +
                                "WHERE " +
                                    "ORCA.DH_EMISSAO BETWEEN ? AND ?  AND " +
                                    "CD_EMPRESA = ?  AND " +
                                    "CD_VENDEDOR = ? AND " +
                                    "(FG_SITUACAO = 'F' OR FG_SITUACAO = 'T')",
                        new String[]{
                                    Funcoes.DateToStr(Funcoes.StrToDate(edtDtInicial.getText().toString(), ""), "yyyy-MM-dd"),
                                    Funcoes.DateToStr(Funcoes.StrToDate(edtDtFinal.getText().toString() + " 23:59:00", ""), "yyyy-MM-dd HH:mm:ss"),
                                    String.valueOf(Empresa.codigo),
                                    String.valueOf(Vendedor.codigo)
                                });
                // An aggregate query without GROUP BY yields exactly one row, even when nothing
                // matches. In that case COUNT is 0 and SUM is NULL.
                cursor.moveToFirst();
                txtTotalLiquidoVendas.setText("R$ " + Funcoes.formataMoedaString(cursor.getString(cursor.getColumnIndex("VR_TOTLIQUIDO"))));
                // The count is read as text and shown as is.
                txtQtdVendas.setText(cursor.getString(cursor.getColumnIndex("QTD")));
                cursor.close();
                banco.close();
            }
        });
        // Runs the search at once with the default month dates.
        btnBuscar.callOnClick();
    }
}
