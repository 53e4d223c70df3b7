/*
 * Turns each row of the quote cursor into a list item that shows the client names, issue date,
 * status, net total and address. The adapter shares the activity's cursor and moves it to each
 * position it draws. Callers must therefore reposition the cursor before they read from it.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class OrcaListaAdapter extends BaseAdapter {
    Context context = Funcoes.context;
    LayoutInflater inflater;
    /**
     * This is the same cursor object the activity uses, so getCount follows whatever that cursor
     * holds.
     */
    Cursor orcaLista;

    public OrcaListaAdapter(Context applicationContext, Cursor orcaLista) {
        this.orcaLista = orcaLista;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return orcaLista.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused.
        View newView = inflater.inflate(R.layout.orcalistaadapter, null);
        TextView txtClienteNome = (TextView) newView.findViewById(R.id.txtClienteNome);
        TextView txtDtCadastro = (TextView) newView.findViewById(R.id.txtDtCadastro);
        TextView txtSituacao = (TextView) newView.findViewById(R.id.txtSituacao);
        TextView txtValor = (TextView) newView.findViewById(R.id.txtValor);
        TextView txtEndereco = (TextView) newView.findViewById(R.id.txtEndereco);
        TextView txtClienteRazao = (TextView) newView.findViewById(R.id.txtClienteRazao);

        orcaLista.moveToPosition(position);
        txtClienteNome.setText(orcaLista.getString(orcaLista.getColumnIndex("NM_FANTASIA")));
        txtClienteRazao.setText(orcaLista.getString(orcaLista.getColumnIndex("NM_CLIENTE")));
        txtDtCadastro.setText(Funcoes.FormataDataHora(orcaLista.getString(orcaLista.getColumnIndex("DH_EMISSAO"))));
        txtSituacao.setText(orcaLista.getString(orcaLista.getColumnIndex("FG_SITUACAO")));
        txtValor.setText("R$ " + Funcoes.formataMoedaString(orcaLista.getString(orcaLista.getColumnIndex("VR_TOTLIQUIDO"))));
        // The address joins district, city, state and postal code. Java string concatenation shows
        // any null column as the text "null".
        txtEndereco.setText(orcaLista.getString(orcaLista.getColumnIndex("DS_BAIRRO")) + ", " + orcaLista.getString(orcaLista.getColumnIndex("NM_CIDADE")) + "-" + orcaLista.getString(orcaLista.getColumnIndex("CD_ESTADO")) + "  " + orcaLista.getString(orcaLista.getColumnIndex("NR_CEP")));

        // The raw flag is replaced by a label and a colour: 'A' shows Aberto, 'F' shows Fechado
        // and 'T' shows Transferido. Any other value is shown as it is, in the default colour.
        if (txtSituacao.getText().equals("A")) {
            txtSituacao.setText("Aberto");
            txtSituacao.setTextColor(Color.parseColor("#F15021"));
        } else if (txtSituacao.getText().equals("F")) {
            txtSituacao.setText("Fechado");
            txtSituacao.setTextColor(Color.parseColor("#00A3EE"));
        } else if (txtSituacao.getText().equals("T")) {
            txtSituacao.setText("Transferido");
            txtSituacao.setTextColor(Color.parseColor("#7EB900"));
        }

        return newView;
    }
}
