/*
 * Binds each row of a cursor to the orcaitemlista layout, showing code and description, quantity,
 * bonus quantity and money columns formatted as currency. The adapter never closes or requeries
 * the cursor; it only moves it to each requested position and reads columns by name. The cursor
 * must therefore stay open and contain all these columns while the list is shown.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class OrcaItemListaAdapter extends BaseAdapter {
    Context context = Funcoes.context;
    Cursor orcaItemLista;
    LayoutInflater inflater;

    /**
     * The given context is used only to obtain the inflater.
     */
    public OrcaItemListaAdapter(Context applicationContext, Cursor orcaItemLista) {
        this.orcaItemLista = orcaItemLista;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        // One list row per cursor row.
        return this.orcaItemLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, even when a recycled view is passed in.
        view = inflater.inflate(R.layout.orcaitemlista, null);
        TextView txtProduto = (TextView) view.findViewById(R.id.txtProduto);
        TextView txtQuantidade = (TextView) view.findViewById(R.id.txtQuantidade);
        TextView txtTotalBruto = (TextView) view.findViewById(R.id.txtTotalBruto);
        TextView txtDescontos = (TextView) view.findViewById(R.id.txtDescontos);
        TextView txtTotalLiquido = (TextView) view.findViewById(R.id.txtTotalLiquido);
        TextView txtVrUnitario = (TextView) view.findViewById(R.id.txtVrUnitario);
        TextView txtQtdBonificacao = (TextView) view.findViewById(R.id.txtQtdBonificacao);

        // Moves the shared cursor before any reads; every column below comes from this row.
        this.orcaItemLista.moveToPosition(i);

        txtProduto.setText(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("CD_PRODUTO")) +
                " - " +
                this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("DS_PRODUTO")));

        txtQuantidade.setText("Qtd: " + Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("QT_VENDA"))), 3));

        txtTotalBruto.setText("Bruto: " + Funcoes.formataMoedaString(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("VR_TOTBRUTO"))));

        txtDescontos.setText("Desc: " + Funcoes.formataMoedaString(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("VR_TOTDESCONTOS"))));

        txtTotalLiquido.setText("Liq: " + Funcoes.formataMoedaString(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("VR_TOTLIQUIDO"))));

        txtVrUnitario.setText("Vr:" + Funcoes.formataMoedaString(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("VR_UNITARIO"))));

        // The bonus line is shown only when QT_BONIFICACAO, read as a float, is above zero;
        // otherwise it is blanked.
        if (this.orcaItemLista.getFloat(this.orcaItemLista.getColumnIndex("QT_BONIFICACAO")) > 0) {
            txtQtdBonificacao.setText("Qtd. Bonificação: " + Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(this.orcaItemLista.getString(this.orcaItemLista.getColumnIndex("QT_BONIFICACAO"))), 3));
        } else {
            txtQtdBonificacao.setText("");
        }

        // Only the exact flag N hides the discount column; any other value leaves it visible.
        if (Vendedor.fgAlteraVrUnitario.equals("N")) {
            txtDescontos.setVisibility(View.GONE);
        }

        return view;
    }
}
