package br.com.obvevik.forcavendas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers of the app. context is set by the launcher before any screen or model uses it.
 */
public class Funcoes {
    public static Context context;
    public static String ultimaConsultaProduto = "";
    public static int ultimoProdutoSelecionado = 0;
    public static Boolean vbGuardaGPS = false;
    public static double latitude;
    public static double longitude;

    /**
     * Formats tried, in this order, when StrToDate gets an empty pattern. The longer form of each
     * pair comes first, so a time is not dropped.
     */
    private static final String[] FORMATOS_DATA = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};

    public static void showMessage(String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
    }

    /**
     * null, "", "null" and any text that is not a number give 0. A comma counts as the decimal
     * point.
     */
    public static BigDecimal StrToBigDecimal(String valor) {
        try {
            return new BigDecimal(valor.trim().replace(",", "."));
        } catch (RuntimeException e) {
            return BigDecimal.valueOf(0);
        }
    }

    public static boolean isNumeric(String valor) {
        try {
            new BigDecimal(valor.trim().replace(",", "."));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String BigDecimalToStr(BigDecimal valor, int casas) {
        return valor.setScale(casas, RoundingMode.HALF_EVEN).toPlainString();
    }

    public static String formataMoeda(Double valor) {
        return BigDecimalToStr(valor == null ? BigDecimal.valueOf(0) : BigDecimal.valueOf(valor), 2);
    }

    public static String formataMoedaString(String valor) {
        return BigDecimalToStr(StrToBigDecimal(valor), 2);
    }

    /**
     * Parses with the given pattern, or with each of FORMATOS_DATA when it is "". Returns null when
     * nothing parses.
     */
    public static Date StrToDate(String data, String formato) {
        if (data == null) return null;
        for (String padrao : formato.equals("") ? FORMATOS_DATA : new String[]{formato}) {
            try {
                return new SimpleDateFormat(padrao).parse(data);
            } catch (ParseException e) {
                // tenta o próximo formato
            }
        }
        return null;
    }

    /**
     * A null date gives "".
     */
    public static String DateToStr(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato).format(data);
    }

    public static String FormataData(String data) {
        return DateToStr(StrToDate(data, ""), "dd/MM/yyyy");
    }

    public static String FormataDataHora(String data) {
        return DateToStr(StrToDate(data, ""), "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * Turns the text shown on screen back into the stored form.
     */
    public static String FormataDataHoraBanco(String data) {
        return DateToStr(StrToDate(data, ""), "yyyy-MM-dd HH:mm:ss");
    }

    public static String removerAcentos(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String removeZerosEsquerda(String texto) {
        return texto.replaceFirst("^0+", "");
    }

    public static boolean validarCpf(String cpf) {
        return validaDigitos(cpf, 11, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
    }

    public static boolean validarCnpj(String cnpj) {
        return validaDigitos(cnpj, 14, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
    }

    /**
     * Checks both check digits of a CPF or CNPJ. Documents are stored without leading zeros, so a
     * shorter number is padded first. The first digit uses the weights without their first one.
     */
    private static boolean validaDigitos(String documento, int tamanho, int[] pesos) {
        if (documento == null || !documento.matches("\\d{1," + tamanho + "}")) return false;
        documento = String.format("%" + tamanho + "s", documento).replace(' ', '0');
        if (documento.matches("(\\d)\\1*")) return false;
        for (int posicao = tamanho - 2; posicao < tamanho; posicao++) {
            int soma = 0;
            for (int i = 0; i < posicao; i++) {
                soma += (documento.charAt(i) - '0') * pesos[pesos.length - posicao + i];
            }
            int resto = soma % 11;
            if (documento.charAt(posicao) - '0' != (resto < 2 ? 0 : 11 - resto)) return false;
        }
        return true;
    }

    /**
     * Opens the client for viewing and editing; the caller gets the result under requestCode.
     */
    public static void DetalheCliente(Activity activity, int cdClienteMv, int requestCode) {
        SQLiteDatabase conexao = new DatabaseHelper(context).getWritableDatabase();
        ClienteActivity.cursorCliente = conexao.rawQuery("select * from CLIENTE where CD_CLIENTEMV = ?", new String[]{String.valueOf(cdClienteMv)});
        ClienteActivity.cursorCliente.moveToFirst();
        activity.startActivityForResult(new Intent(activity, ClienteActivity.class), requestCode);
    }

    /**
     * The key SQLite gives the next ORCA insert that writes no NR_ORCAMENTOMV.
     */
    public static Integer novoNrOrcamentoMV() {
        SQLiteDatabase conexao = new DatabaseHelper(context).getWritableDatabase();
        try (Cursor cursor = conexao.rawQuery("select ifnull(max(NR_ORCAMENTOMV), 0) + 1 from ORCA", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Table price of the product for retail ("V") or wholesale ("A"), or the promotional one while
     * today is inside the promotion. A product that is not found is worth 0.
     */
    public static BigDecimal valorVendaProduto(Integer cdProdutoMV, String fgVarejoAtacado) {
        Produto produto = new Produto().getProdutoByCdMV(cdProdutoMV);
        if (produto == null) return BigDecimal.valueOf(0);
        boolean atacado = fgVarejoAtacado.equals("A");
        Date inicio = atacado ? produto.getDT_PROMOCAOATA() : produto.getDT_PROMOCAOVAR();
        Date fim = atacado ? produto.getDT_PROMOCAOATAFINAL() : produto.getDT_PROMOCAOVARFINAL();
        Date hoje = new Date();
        if (inicio != null && fim != null && hoje.after(inicio) && hoje.before(fim)) {
            return atacado ? produto.getVR_PROMATACADO() : produto.getVR_PROMVAREJO();
        }
        return atacado ? produto.getVR_VENDAATACADO() : produto.getVR_VENDA();
    }

    /**
     * Keeps the device's last known position when location is allowed and a fix exists.
     */
    public static void PegaGps() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location local = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (local == null) return;
        latitude = local.getLatitude();
        longitude = local.getLongitude();
        vbGuardaGPS = false;
    }

    /**
     * Hands the budget, with its client, items and totals, to the device's e-mail app.
     */
    public static void enviaOrcaEmail(Context contexto, Integer nrOrcamentoMV) {
        SQLiteDatabase conexao = new DatabaseHelper(contexto).getWritableDatabase();
        String[] parametros = new String[]{String.valueOf(nrOrcamentoMV)};
        Cursor orca = conexao.rawQuery("select ORCA.*, CLIENTE.NM_CLIENTE, CLIENTE.DS_EMAIL from ORCA left join CLIENTE on (CLIENTE.CD_CLIENTEMV = ORCA.CD_CLIENTEMV) where NR_ORCAMENTOMV = ?", parametros);
        Cursor itens = conexao.rawQuery("select ORCAITEM.*, PRODUTO.DS_PRODUTO from ORCAITEM inner join PRODUTO on (PRODUTO.CD_PRODUTOMV = ORCAITEM.CD_PRODUTOMV) where NR_ORCAMENTOMV = ?", parametros);
        orca.moveToFirst();
        StringBuilder texto = new StringBuilder("Cliente: " + orca.getString(orca.getColumnIndex("NM_CLIENTE")) + "\n\n");
        while (itens.moveToNext()) {
            texto.append(itens.getString(itens.getColumnIndex("CD_PRODUTO"))).append(" - ").append(itens.getString(itens.getColumnIndex("DS_PRODUTO")))
                    .append("\nQtd: ").append(BigDecimalToStr(StrToBigDecimal(itens.getString(itens.getColumnIndex("QT_VENDA"))), 3))
                    .append("  Vr: ").append(formataMoedaString(itens.getString(itens.getColumnIndex("VR_UNITARIO"))))
                    .append("  Total: ").append(formataMoedaString(itens.getString(itens.getColumnIndex("VR_TOTLIQUIDO")))).append("\n");
        }
        texto.append("\nBruto: ").append(formataMoedaString(orca.getString(orca.getColumnIndex("VR_TOTBRUTO"))))
                .append("\nDesc: ").append(formataMoedaString(orca.getString(orca.getColumnIndex("VR_TOTDESCONTOS"))))
                .append("\nLíquido: ").append(formataMoedaString(orca.getString(orca.getColumnIndex("VR_TOTLIQUIDO"))))
                .append("\n").append(orca.getString(orca.getColumnIndex("TXT_OBSERVACAO")));

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{orca.getString(orca.getColumnIndex("DS_EMAIL"))});
        email.putExtra(Intent.EXTRA_SUBJECT, "Orçamento " + nrOrcamentoMV);
        email.putExtra(Intent.EXTRA_TEXT, texto.toString());
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        orca.close();
        itens.close();
        contexto.startActivity(email);
    }
}
