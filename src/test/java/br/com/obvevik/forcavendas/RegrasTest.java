/*
 * Checks helper rules in Funcoes and the save checks of Orca, OrcaItem and Cliente directly,
 * without going through screens. Number parsing accepts a comma as the decimal separator and falls
 * back to zero on bad input. Date parsing with an empty format accepts both the database layout
 * and the day-first layout. Document checks need bare digits. The model tests show that a save
 * either succeeds and updates the database or fails, posts a message and leaves the rows as they
 * were.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

/** The rules the jobs rest on: Funcoes and the models' own checks. */
public class RegrasTest extends BaseApp {

    @Test
    public void numeros() {
        // The comma is read as the decimal separator.
        assertEquals(new BigDecimal("12.5"), Funcoes.StrToBigDecimal("12,5"));
        for (String invalido : new String[]{null, "", "null", "abc"}) {
            // Unparseable text, including the literal word null, yields zero rather than throwing.
            assertEquals(0, Funcoes.StrToBigDecimal(invalido).signum());
            assertFalse(Funcoes.isNumeric(invalido));
        }
        assertTrue(Funcoes.isNumeric("1,5"));
        // Three decimals cut to two give 2.34, so the last digit is not rounded half up.
        assertEquals("2.34", Funcoes.BigDecimalToStr(new BigDecimal("2.345"), 2));
        assertEquals("0.00", Funcoes.formataMoeda(null));
        assertEquals("10.10", Funcoes.formataMoedaString("10.1"));
        // The double 10.1 formats as "10.10", which parses back to a BigDecimal with scale 2;
        // BigDecimal equals compares scale, so a result of "10.1" would fail here.
        assertEquals(new BigDecimal("10.10"), Funcoes.StrToBigDecimal(Funcoes.formataMoeda(10.1)));
    }

    @Test
    public void datas() {
        // An empty format lets StrToDate try the known layouts: year-first as the database stores
        // it and day-first, each with or without a time.
        Date comHora = Funcoes.StrToDate("2026-12-17 14:05:09", "");
        assertEquals("17/12/2026 14:05:09", Funcoes.DateToStr(comHora, "dd/MM/yyyy HH:mm:ss"));
        assertEquals(comHora, Funcoes.StrToDate("17/12/2026 14:05:09", ""));
        assertEquals(Funcoes.StrToDate("2026-12-17", ""), Funcoes.StrToDate("17/12/2026", ""));
        // A string that matches no layout gives null instead of an exception.
        assertNull(Funcoes.StrToDate("17-12", ""));
        assertNull(Funcoes.StrToDate(null, "yyyy-MM-dd"));
        assertEquals("", Funcoes.DateToStr(null, "yyyy-MM-dd"));
        assertEquals("17/12/2026", Funcoes.FormataData("2026-12-17 14:05:09"));
        // FormataDataHora and FormataDataHoraBanco undo each other for a timestamp in database
        // layout.
        assertEquals("2026-12-17 14:05:09", Funcoes.FormataDataHoraBanco(Funcoes.FormataDataHora("2026-12-17 14:05:09")));
    }

    @Test
    public void documentos() {
        assertTrue(Funcoes.validarCpf("52998224725"));
        // Changing one check digit makes the CPF fail.
        assertFalse(Funcoes.validarCpf("52998224715"));
        // A ten-digit number passes, so shorter input is accepted.
        assertTrue(Funcoes.validarCpf("1234567890"));
        assertFalse(Funcoes.validarCpf("11111111111"));
        // Punctuation is not stripped, so only bare digits pass.
        assertFalse(Funcoes.validarCpf("529.982.247-25"));
        assertTrue(Funcoes.validarCnpj("11222333000181"));
        assertFalse(Funcoes.validarCnpj("11222333000182"));
        assertTrue(Funcoes.validarCnpj("1234567000195"));
        // Fifteen digits are too many for a CNPJ even when the first fourteen are valid.
        assertFalse(Funcoes.validarCnpj("112223330001810"));
        assertEquals("1234567890", Funcoes.removeZerosEsquerda("01234567890"));
        assertEquals("Acao Sao Joao", Funcoes.removerAcentos("Ação São João"));
    }

    @Test
    public void numeroDoOrcamentoEOQueOBancoDa() {
        // With ORCA empty, the next number is 1.
        assertEquals(Integer.valueOf(1), Funcoes.novoNrOrcamentoMV());
        Orca orca = new Orca();
        orca.setFG_SITUACAO("A");
        orca.setCD_CONDFAT(1);
        orca.setVR_TOTBRUTO(BigDecimal.ZERO);
        orca.setVR_TOTDESCONTOS(BigDecimal.ZERO);
        orca.setVR_TOTLIQUIDO(BigDecimal.ZERO);
        // Each pass checks that the number predicted before saving is the one the database then
        // holds as its maximum.
        for (int i = 0; i < 2; i++) {
            Integer previsto = Funcoes.novoNrOrcamentoMV();
            assertTrue(orca.salvar(true));
            assertEquals(previsto.intValue(), primeira("select max(NR_ORCAMENTOMV) from ORCA").getInt(0));
        }

        // Without a billing condition the save is refused with a message, and the row count stays
        // at the two saved before.
        orca.setCD_CONDFAT(0);
        assertFalse(orca.salvar(true));
        assertTrue(mostrou("Informe uma condição de faturamento antes de salvar a venda."));
        assertEquals(2, banco.rawQuery("select * from ORCA", null).getCount());
    }

    /**
     * Builds an unsaved item for order 1 and product 100 with the given original price, unit price
     * and quantity.
     */
    private static OrcaItem item(String original, String unitario, String quantidade) {
        OrcaItem item = new OrcaItem();
        item.setNR_ORCAMENTOMV(1);
        item.setCD_PRODUTO("100");
        item.setCD_PRODUTOMV(1);
        item.setVR_ORIGINALPRODUTO(new BigDecimal(original));
        item.setVR_UNITARIO(new BigDecimal(unitario));
        item.setQT_VENDA(new BigDecimal(quantidade));
        return item;
    }

    @Test
    public void totaisDoItem() {
        // Original 10.00, unit 8.50, quantity 3 give gross 10.00 × 3 = 30.00, discount (10.00 −
        // 8.50) × 3 = 4.50 and net 8.50 × 3 = 25.50.
        OrcaItem desconto = item("10.00", "8.50", "3");
        assertTrue(desconto.salvar());
        assertEquals(new BigDecimal("30.00"), desconto.getVR_TOTBRUTO());
        assertEquals(new BigDecimal("4.50"), desconto.getVR_TOTDESCONTOS());
        assertEquals(new BigDecimal("25.50"), desconto.getVR_TOTLIQUIDO());

        // A price above the original is no discount, and the same product updates its line.
        OrcaItem acima = item("10.00", "12.00", "3");
        assertTrue(acima.salvar());
        assertEquals(0, acima.getVR_TOTDESCONTOS().signum());
        // Net is 12.00 × 3 = 36.00, above the gross of 30.00, while the discount stays at zero.
        assertEquals(new BigDecimal("36.00"), acima.getVR_TOTLIQUIDO());
        assertEquals(1, banco.rawQuery("select * from ORCAITEM", null).getCount());

        // A zero quantity makes the net value zero, which salvar refuses.
        assertFalse(item("10.00", "8.50", "0").salvar());
        assertTrue(mostrou("Não é possível definir um item com valor o valor líquido de 0."));
    }

    @Test
    public void cadastroDoClienteNaOrdemDasVerificacoes() {
        Cliente cliente = new Cliente();
        cliente.setFG_PESSOA("F");
        cliente.setNR_CGCCPF("52998224725");
        cliente.setNR_INSCRICAO("");
        cliente.setNR_CEP("74000000");
        cliente.setDS_BAIRRO("");
        cliente.setDS_LOGRADOURO("");
        cliente.setNM_CLIENTE("");
        // An empty state registration is replaced by ISENTO before any check, so the change sticks
        // even though this save fails on the missing neighbourhood.
        assertFalse(cliente.salvar(principal));
        assertEquals("Informe o bairro do cliente.", ultimaMensagem());
        assertEquals("ISENTO", cliente.getNR_INSCRICAO());

        // Each fix moves the failure on to the next check: neighbourhood, then street, then name.
        cliente.setDS_BAIRRO("Centro");
        assertFalse(cliente.salvar(principal));
        assertEquals("Informe o logradouro do cliente.", ultimaMensagem());
        cliente.setDS_LOGRADOURO("Rua 2");
        assertFalse(cliente.salvar(principal));
        assertEquals("Informe o nome do cliente.", ultimaMensagem());
    }
}
